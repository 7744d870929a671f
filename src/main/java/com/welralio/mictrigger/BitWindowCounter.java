/*
 * Bit set stored in 64-bit words, where size follows the word last written. Both window methods
 * slide a run of up to 32 words across words[0..size) and sum the set bits in each run; one keeps
 * the smallest sum and the other writes every sum.
 */
package com.welralio.mictrigger;

public final class BitWindowCounter {
   /**
    * The array is fixed at 1024 words, so a bit index of 65536 or more indexes past it and throws.
    */
   public long[] words = new long[1024];
   public transient int size = 0;

   // Smallest count of set bits over any run of up to 32 consecutive words.
   public final int minWindowBitCount() {
      int window = 32;
      if (32 > this.size) {
         window = this.size;
      }

      int first = 0;
      int min = 0;

      for(int i = 0; i < window; ++i) {
         min += Long.bitCount(this.words[i]);
      }

      if (window == this.size) {
         return min;
      }

      int count = min;

      // Each step drops the oldest word's count and adds the new one. With size 34 this checks the
      // runs starting at words 1 and 2.
      for(int last = window; last < this.size; ++last) {
         count = count - Long.bitCount(this.words[first]) + Long.bitCount(this.words[last]);
         ++first;
         if (min > count) {
            min = count;
         }
      }

      return min;
   }

   // Writes the set-bit count of each sliding run of up to 32 words into counts.
   public final void fillBitCounts(int[] counts) {
      int window = 32;
      if (32 > this.size) {
         window = this.size;
      }

      int first = 0;
      int count = 0;

      for(int i = 0; i < window; ++i) {
         count += Long.bitCount(this.words[i]);
      }

      // counts needs size - window + 1 slots, and at least one slot even when size is 0.
      counts[0] = count;
      if (window == this.size) {
         return;
      }

      for(int last = window; last < this.size; ++last) {
         count = count - Long.bitCount(this.words[first]) + Long.bitCount(this.words[last]);
         ++first;
         counts[first] = count;
      }

   }

   public final void setBit(int index) {
      if (index < 0) {
         throw new IndexOutOfBoundsException("bitIndex < 0: " + index);
      } else {
         // Java masks a long shift to its low six bits, so index 70 sets bit 6 of word 1.
         int word = index >> 6;
         this.size = word + 1;
         this.words[word] |= 1L << index;
      }
   }
}
