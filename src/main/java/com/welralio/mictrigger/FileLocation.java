/*
 * Points at either a content uri or a local file; each argument constructor sets one of them, and
 * hasFile tells which is set.
 */
package com.welralio.mictrigger;

import android.net.Uri;

import java.io.File;

public class FileLocation {
   public File file = null;
   public Uri uri = null;

   public FileLocation() {
   }

   public FileLocation(Uri uri) {
      this.uri = uri;
   }

   public FileLocation(File file) {
      this.file = file;
   }

   public final boolean hasFile() {
      return this.file != null;
   }
}
