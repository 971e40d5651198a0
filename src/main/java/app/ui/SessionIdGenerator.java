/*
 * Produces a 32-character lowercase hex id once, during construction. Sixteen ints from
 * SecureRandom are mixed by hashBlock, and all sixteen result words are hex-encoded into 128
 * characters. Only the first 32 characters, which cover the first four words, are kept in id.
 */
package app.ui;

import java.security.SecureRandom;

final class SessionIdGenerator {
   String id = null;

   public SessionIdGenerator() {
      // Sixteen 32-bit words form one 64-byte block, the size that hashBlock's hard-coded indexes
      // 0..15 require.
      int[] words = new int[16];
      SecureRandom random = new SecureRandom();

      for (int i = 0; i < words.length; ++i) {
         words[i] = random.nextInt();
      }

      words = hashBlock(words);
      this.id = toHex(words);
   }

   // Salsa20 core: ten double rounds, then the input is added back
   private static int[] hashBlock(int[] input) {
      int[] output = new int[16];
      // The rounds work on a copy, so the untouched input is still available for the final
      // addition.
      int[] state = new int[16];

      int i;
      for (i = 0; i < 16; ++i) {
         state[i] = input[i];
      }

      int sum;
      // Counting from 20 down by 2 gives ten passes, each one column round followed by one row
      // round.
      for (int round = 20; round > 0; round -= 2) {
         // Each step adds two words, rotates the sum left and XORs it into a third word. The shift
         // pair always totals 32 (for example, 7 and 25), and >>> keeps sign bits out of the
         // rotation.
         state[4] ^= (sum = state[0] + state[12]) << 7 | sum >>> 25;
         state[8] ^= (sum = state[4] + state[0]) << 9 | sum >>> 23;
         state[12] ^= (sum = state[8] + state[4]) << 13 | sum >>> 19;
         state[0] ^= (sum = state[12] + state[8]) << 18 | sum >>> 14;
         state[9] ^= (sum = state[5] + state[1]) << 7 | sum >>> 25;
         state[13] ^= (sum = state[9] + state[5]) << 9 | sum >>> 23;
         state[1] ^= (sum = state[13] + state[9]) << 13 | sum >>> 19;
         state[5] ^= (sum = state[1] + state[13]) << 18 | sum >>> 14;
         state[14] ^= (sum = state[10] + state[6]) << 7 | sum >>> 25;
         state[2] ^= (sum = state[14] + state[10]) << 9 | sum >>> 23;
         state[6] ^= (sum = state[2] + state[14]) << 13 | sum >>> 19;
         state[10] ^= (sum = state[6] + state[2]) << 18 | sum >>> 14;
         state[3] ^= (sum = state[15] + state[11]) << 7 | sum >>> 25;
         state[7] ^= (sum = state[3] + state[15]) << 9 | sum >>> 23;
         state[11] ^= (sum = state[7] + state[3]) << 13 | sum >>> 19;
         state[15] ^= (sum = state[11] + state[7]) << 18 | sum >>> 14;
         // The row round applies the same pattern across the rows of the 4x4 word grid.
         state[1] ^= (sum = state[0] + state[3]) << 7 | sum >>> 25;
         state[2] ^= (sum = state[1] + state[0]) << 9 | sum >>> 23;
         state[3] ^= (sum = state[2] + state[1]) << 13 | sum >>> 19;
         state[0] ^= (sum = state[3] + state[2]) << 18 | sum >>> 14;
         state[6] ^= (sum = state[5] + state[4]) << 7 | sum >>> 25;
         state[7] ^= (sum = state[6] + state[5]) << 9 | sum >>> 23;
         state[4] ^= (sum = state[7] + state[6]) << 13 | sum >>> 19;
         state[5] ^= (sum = state[4] + state[7]) << 18 | sum >>> 14;
         state[11] ^= (sum = state[10] + state[9]) << 7 | sum >>> 25;
         state[8] ^= (sum = state[11] + state[10]) << 9 | sum >>> 23;
         state[9] ^= (sum = state[8] + state[11]) << 13 | sum >>> 19;
         state[10] ^= (sum = state[9] + state[8]) << 18 | sum >>> 14;
         state[12] ^= (sum = state[15] + state[14]) << 7 | sum >>> 25;
         state[13] ^= (sum = state[12] + state[15]) << 9 | sum >>> 23;
         state[14] ^= (sum = state[13] + state[12]) << 13 | sum >>> 19;
         state[15] ^= (sum = state[14] + state[13]) << 18 | sum >>> 14;
      }

      for (i = 0; i < 16; ++i) {
         // Adding the input back wraps modulo 2^32, as Java int addition does.
         output[i] = state[i] + input[i];
      }

      return output;
   }

   private static String toHex(int[] words) {
      StringBuilder builder = new StringBuilder();

      for (int i = 0; i < words.length; ++i) {
         // Each word becomes eight nibbles, most significant first, so 0x1A2B3C4D gives 1a2b3c4d.
         // The & 15 discards the sign bits that >> copies in, so 0xF0000000 still yields f.
         builder.append("0123456789abcdef".charAt(words[i] >> 28 & 15));
         builder.append("0123456789abcdef".charAt(words[i] >> 24 & 15));
         builder.append("0123456789abcdef".charAt(words[i] >> 20 & 15));
         builder.append("0123456789abcdef".charAt(words[i] >> 16 & 15));
         builder.append("0123456789abcdef".charAt(words[i] >> 12 & 15));
         builder.append("0123456789abcdef".charAt(words[i] >> 8 & 15));
         builder.append("0123456789abcdef".charAt(words[i] >> 4 & 15));
         builder.append("0123456789abcdef".charAt(words[i] & 15));
      }

      // Keeps 32 of the 128 characters, which is 128 bits of the mixed output.
      return builder.substring(0, 32);
   }
}
