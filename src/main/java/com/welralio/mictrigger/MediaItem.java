/*
 * Entry in a media list, backed either by a java.io.File, whose getters then ask the file on every
 * call, or by stored fields: uri, name, parent path, size, date and type flags. init fills those
 * stored fields for uri entries and for virtual folders, which the three-argument constructor
 * makes with no uri. equals and hashCode choose the same identity for each kind of entry. getPath
 * and getDisplayPath build paths from the stored parts when no file is present.
 */
package com.welralio.mictrigger;

import android.content.res.Resources;
import android.net.Uri;

import java.io.File;

public final class MediaItem extends FileLocation {
   /**
    * Read only for entries without a file; file entries ask File.isDirectory instead.
    */
   public boolean directory;
   public long lastModified;
   public long length;
   public String name;
   public String parentPath;
   /**
    * Bit set of the media kinds a folder lists; getDisplayPath reads bits 1, 2, 4 and 256.
    */
   public int typeFlags;

   /**
    * Virtual folder with no file and no uri, marked as a directory, with length and date 0; equals
    * identifies it by name, parent path and flags.
    */
   public MediaItem(int typeFlags, String name, String path) {
      this.init(null, name, path, typeFlags, true, 0L, 0L);
   }

   /**
    * Non-directory content entry, so equals and hashCode depend on its uri alone.
    */
   public MediaItem(Uri uri, String name, String path, int typeFlags, long length, long lastModified) {
      super(uri);
      this.init(uri, name, path, typeFlags, false, length, lastModified);
   }

   /**
    * The stored name and parentPath stay empty because the getters read the File instead.
    */
   public MediaItem(File file) {
      super(file);
      this.directory = false;
      this.typeFlags = 0;
      this.name = "";
      this.parentPath = "";
      this.length = 0L;
      this.lastModified = 0L;
   }

   // Returns the trimmed name, or null if it is empty or contains a character unsafe in file names.
   public static String sanitizeName(String value) {
      if (value != null && value.trim().length() > 0) {
         checked: {
            // The length check above looks at the trimmed value, so a whitespace-only value gives null.
            value = value.trim();
            // Each nested test rejects one character code, and all 28 must pass to reach break
            // checked and return the trimmed value. For example, "  clip 1  " gives "clip 1",
            // since code 32 is not among those tested.
            if (value.indexOf(34) < 0) {
               if (value.indexOf(39) < 0) {
                  if (value.indexOf(42) < 0) {
                     if (value.indexOf(63) < 0) {
                        if (value.indexOf(36) < 0) {
                           if (value.indexOf(35) < 0) {
                              if (value.indexOf(91) < 0) {
                                 if (value.indexOf(93) < 0) {
                                    if (value.indexOf(37) < 0) {
                                       if (value.indexOf(38) < 0) {
                                          if (value.indexOf(92) < 0) {
                                             if (value.indexOf(47) < 0) {
                                                if (value.indexOf(124) < 0) {
                                                   if (value.indexOf(96) < 0) {
                                                      if (value.indexOf(64) < 0) {
                                                         if (value.indexOf(58) < 0) {
                                                            if (value.indexOf(59) < 0) {
                                                               if (value.indexOf(123) < 0) {
                                                                  if (value.indexOf(125) < 0) {
                                                                     if (value.indexOf(94) < 0) {
                                                                        if (value.indexOf(126) < 0) {
                                                                           if (value.indexOf(61) < 0) {
                                                                              if (value.indexOf(60) < 0) {
                                                                                 if (value.indexOf(62) < 0) {
                                                                                    if (value.indexOf(9) < 0) {
                                                                                       if (value.indexOf(10) < 0) {
                                                                                          if (value.indexOf(12) < 0) {
                                                                                             if (value.indexOf(13) < 0) {
                                                                                                break checked;
                                                                                             }

                                                                                             return null;
                                                                                          }

                                                                                          return null;
                                                                                       }

                                                                                       return null;
                                                                                    }

                                                                                    return null;
                                                                                 }

                                                                                 return null;
                                                                              }

                                                                              return null;
                                                                           }

                                                                           return null;
                                                                        }

                                                                        return null;
                                                                     }

                                                                     return null;
                                                                  }

                                                                  return null;
                                                               }

                                                               return null;
                                                            }

                                                            return null;
                                                         }

                                                         return null;
                                                      }

                                                      return null;
                                                   }

                                                   return null;
                                                }

                                                return null;
                                             }

                                             return null;
                                          }

                                          return null;
                                       }

                                       return null;
                                    }

                                    return null;
                                 }

                                 return null;
                              }

                              return null;
                           }

                           return null;
                        }

                        return null;
                     }

                     return null;
                  }

                  return null;
               }

               return null;
            }

            return null;
         }

         return value;
      } else {
         return null;
      }
   }

   public final void init(Uri uri, String name, String path, int typeFlags, boolean directory, long length, long lastModified) {
      // Clearing file makes every getter use the stored fields, even when this object was built
      // from a File.
      this.file = null;
      this.uri = uri;
      this.name = name;
      // Store the path without trailing slashes.
      if (path != null && path.length() > 0) {
         // Scans back from the end past '/' characters. "/a/b//" stops at 'b' and keeps "/a/b",
         // "abc" is kept as it is, and "///" drives last below 0 and stores "".
         int last = path.length() - 1;

         while(true) {
            int end = last;
            if (path.charAt(last) != '/') {
               if (end >= 0) {
                  // end is below the last index only when slashes were dropped, so a substring is
                  // taken only then.
                  if (end < path.length() - 1) {
                     this.parentPath = path.substring(0, end + 1);
                  } else {
                     this.parentPath = path;
                  }
               } else {
                  this.parentPath = "";
               }
               break;
            }

            last = end - 1;
            if (last < 0) {
               this.parentPath = "";
               break;
            }
         }
      } else {
         // A null or empty path stores "" rather than null, so getPath falls back to the name
         // alone.
         this.parentPath = "";
      }

      this.typeFlags = typeFlags;
      this.directory = directory;
      this.lastModified = lastModified;
      this.length = length;
   }

   /**
    * File entries compare by file only, and directories by name, parentPath and typeFlags, which
    * choose what the folder lists. Other entries compare by uri alone, ignoring name, length and
    * date. A directory never equals a non-directory.
    */
   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      // The class must match exactly, so a plain FileLocation never equals a MediaItem.
      if (other != null && MediaItem.class == other.getClass()) {
         MediaItem item = (MediaItem)other;
         if (this.hasFile()) {
            if (!item.hasFile()) {
               return false;
            }
            if (!this.file.equals(item.file)) {
               return false;
            }
            return true;
         }

         // Neither side has a file past this check, so isDirectory reads the stored flags.
         if (item.hasFile() || item.isDirectory() != this.isDirectory()) {
            return false;
         }

         if (this.isDirectory()) {
            if (this.name == null) {
               if (item.name != null) {
                  return false;
               }
            } else if (item.name == null || !this.name.equals(item.name)) {
               return false;
            }

            if (this.parentPath == null) {
               if (item.parentPath != null) {
                  return false;
               }
            } else if (item.parentPath == null || !this.parentPath.equals(item.parentPath)) {
               return false;
            }

            return this.typeFlags == item.typeFlags;
         }

         if (!this.uri.equals(item.uri)) {
            return false;
         }
         return true;
      }

      return false;
   }

   /**
    * Directories end with a separator. A file-backed directory gives its absolute path plus the
    * separator. A virtual one gives its kind labels, parent and name: flags 3, parent "DCIM" and
    * name "Camera" give " <images text> <videos text>/DCIM/Camera/". Non-directories return
    * getPath with no trailing separator.
    */
   public final String getDisplayPath(Resources resources) {
      if (this.isDirectory()) {
         StringBuilder result;
         if (this.hasFile()) {
            result = new StringBuilder();
            result.append(this.file.getAbsolutePath());
            result.append(File.separator);
            return result.toString();
         } else {
            StringBuilder builder = new StringBuilder();
            // With null resources no labels are added, and the result starts at the first
            // separator.
            if (resources != null) {
               if ((this.typeFlags & 1) != 0) {
                  builder.append(' ');
                  builder.append(resources.getText(R.string.mediastore_images));
               }

               if ((this.typeFlags & 2) != 0) {
                  builder.append(' ');
                  builder.append(resources.getText(R.string.mediastore_videos));
               }

               if ((this.typeFlags & 4) != 0) {
                  builder.append(' ');
                  builder.append(resources.getText(R.string.mediastore_audios));
               }

               if ((this.typeFlags & 256) != 0) {
                  builder.append(' ');
                  builder.append(resources.getText(R.string.mediastore_texts));
               }
            }

            if (this.parentPath != null && this.parentPath.length() > 0) {
               builder.append(File.separator);
               builder.append(this.parentPath);
            }

            if (this.name != null && this.name.length() > 0) {
               builder.append(File.separator);
               builder.append(this.name);
            }

            result = new StringBuilder();
            result.append(builder.toString());
            result.append(File.separator);
            return result.toString();
         }
      } else {
         return this.getPath();
      }
   }

   /**
    * A file entry asks the File on each call, so the value follows changes on disk; a virtual
    * folder returns the 0 its constructor set.
    */
   public final long getLastModified() {
      long lastModified;
      if (this.hasFile()) {
         lastModified = this.file.lastModified();
      } else {
         lastModified = this.lastModified;
      }

      return lastModified;
   }

   /**
    * Same split as getLastModified: the live File.length for a file entry, else the stored length.
    */
   public final long getLength() {
      long length;
      if (this.hasFile()) {
         length = this.file.length();
      } else {
         length = this.length;
      }

      return length;
   }

   public final String getName() {
      String name;
      if (this.hasFile()) {
         name = this.file.getName();
      } else {
         name = this.name;
      }

      return name;
   }

   /**
    * File.getParent returns null when the path has no parent part, and getPath treats that like an
    * empty parent.
    */
   public final String getParentPath() {
      String parentPath;
      if (this.hasFile()) {
         parentPath = this.file.getParent();
      } else {
         parentPath = this.parentPath;
      }

      return parentPath;
   }

   /**
    * Without a file, the parent and name are joined with the separator, so "DCIM" and "a.jpg" give
    * "DCIM/a.jpg". An empty name gives the parent alone, and an empty parent gives the name, which
    * may itself be null.
    */
   public final String getPath() {
      if (this.hasFile()) {
         return this.file.getAbsolutePath();
      }
      if (this.getParentPath() != null && this.getParentPath().length() > 0) {
         if (this.getName() != null && this.getName().length() > 0) {
            return this.getParentPath() + File.separator + this.getName();
         }
         return this.getParentPath();
      }
      return this.getName();
   }

   /**
    * Folds, with the usual 31 multiplier, only what equals compares: the file, else a directory's
    * typeFlags, name and parentPath, else the uri.
    */
   @Override
   public final int hashCode() {
      File file = this.file;
      int hash = (file != null ? file.hashCode() : 0) * 31;
      Uri uri = this.uri;
      // Reads the directory field, not isDirectory; file entries return here before that
      // difference matters.
      if (file != null || !this.directory) {
         return hash + (file == null && uri != null ? uri.hashCode() : 0);
      }
      // With no file, hash starts at 0, so typeFlags 1 gives ((0 + 1) * 31 + name hash) * 31 +
      // parentPath hash, with int overflow wrapping.
      hash = (hash + this.typeFlags) * 31;
      hash = (hash + (this.name != null ? this.name.hashCode() : 0)) * 31;
      return hash + (this.parentPath != null ? this.parentPath.hashCode() : 0);
   }

   /** Preferred entries (folders) sort first in NameDescComparator. */
   public final boolean isPreferred() {
      return this.isDirectory();
   }

   /** NameDescComparator's key: the name. */
   public final String getSortKey() {
      return this.getName();
   }

   /**
    * A file entry asks the disk each time, so a File that no longer exists reports false.
    */
   public final boolean isDirectory() {
      boolean directory;
      if (this.hasFile()) {
         directory = this.file.isDirectory();
      } else {
         directory = this.directory;
      }

      return directory;
   }
}
