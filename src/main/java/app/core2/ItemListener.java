/*
 * Callback for changes to an item and to its status.
 */
package app.core2;

import model.Item;

public interface ItemListener {
  void onItemChanged(Item item, int adapterPosition);

  void onItemStatusChanged(Item item, int status, boolean pending);
}
