/*
 * Holds a 65536-slot count array with bookkeeping fields and links to left and right
 * NoiseHistogram nodes. Two static helpers stand alone: isExtended tests bit 16 of an index, and
 * labelFor maps a category code to a string resource.
 */
package com.welralio.mictrigger;

public final class NoiseHistogram
{
  /**
   * 1 << 16 = 65536 slots.
   */
  public int[] counts = new int[1 << 16];
  public boolean ready = false;
  public int total = 0;
  public int lastIndex = -1;
  public int index = 0;
  public int size = 0;
  public int depth;
  public NoiseHistogram left;
  public NoiseHistogram right;

  public static boolean isExtended(int index) {
    // Example: 0x10005 has bit 16 set and gives true; 0xFFFF gives false.
    return ((1 << 16) & index) == (1 << 16);
  }

  /**
   * Codes must match exactly: 2 and 1 << 7 both give noiseother, while combined bits such as (1 <<
   * 2) | (1 << 3) and every other value give noiseunknown.
   */
  public static int labelFor(int index) {
    switch (index) {
      case 2:
      case 1 << 7: {
        return R.string.noiseother;
      }
      case 1 << 6: {
        return R.string.noiseshort;
      }
      case 1 << 2: {
        return R.string.voiceshort;
      }
      case 1 << 3: {
        return R.string.voicelong;
      }
      case 1 << 8: {
        return R.string.voicegap;
      }
      case 1 << 4: {
        return R.string.loudshort;
      }
      case 1 << 5: {
        return R.string.loudlong;
      }
      case 1 << 9: {
        return R.string.loudgap;
      }
      case 1 << 10: {
        return R.string.cough;
      }
      case 1 << 17: {
        return R.string.noisewhole;
      }
      case 1 << 18: {
        return R.string.noiseoutf0;
      }
      case 1 << 11: {
        return R.string.extra1;
      }
      case 1 << 12: {
        return R.string.extra2;
      }
      default: {
        return R.string.noiseunknown;
      }
    }
  }

  @Override
  public final String toString() {
    return super.toString();
  }

  public NoiseHistogram() {
  }

}
