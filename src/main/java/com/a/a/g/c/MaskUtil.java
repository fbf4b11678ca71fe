/*
 * Scores a QR code symbol's module matrix under two mask penalty rules, where a higher score means
 * a less desirable mask. Rule 1 scans every row and then every column for runs of equal modules.
 * Rule 3 checks every position, across and down, for a dark-light-dark-dark-dark-light-dark
 * sequence and counts it only when four light modules lie on one side. Both read the matrix's
 * backing array directly and keep no state between calls.
 */
package com.a.a.g.c;

import com.google.zxing.qrcode.encoder.ByteMatrix;

final class MaskUtil {
  // penalty for runs of five or more equal modules, counted in rows and in columns
  static int applyMaskPenaltyRule1(ByteMatrix matrix) {
    int penalty = applyMaskPenaltyRule1Internal(matrix, true);
    penalty += applyMaskPenaltyRule1Internal(matrix, false);
    return penalty;
  }

  /**
   * One loop serves both directions: firstDim picks the line and secondDim walks along it, and the
   * array is always indexed [y][x].
   */
  private static int applyMaskPenaltyRule1Internal(ByteMatrix matrix, boolean horizontal) {
    int firstDim = horizontal ? matrix.getHeight() : matrix.getWidth();
    int secondDim = horizontal ? matrix.getWidth() : matrix.getHeight();
    byte[][] array = matrix.getArray();
    int penalty = 0;
    for (int firstIndex = 0; firstIndex < firstDim; firstIndex++) {
      // For modules holding 0 or 1, -1 never matches, so the first module of each line starts a
      // new run of length 1.
      byte expectedValue = -1;
      int runLength = 0;
      for (int secondIndex = 0; secondIndex < secondDim; secondIndex++) {
        byte value = horizontal ? array[firstIndex][secondIndex] : array[secondIndex][firstIndex];
        if (value == expectedValue) {
          runLength++;
        } else {
          // A run scores 3 plus one for each module past five, so a run of 7 gives 3 + 2 = 5. Runs
          // of four or fewer score nothing.
          if (runLength >= 5) {
            penalty += 3 + (runLength - 5);
          }
          runLength = 1;
          expectedValue = value;
        }
      }
      // The last run of a line ends without a change of value, so it has to be scored here.
      if (runLength >= 5) {
        penalty += 3 + (runLength - 5);
      }
    }
    return penalty;
  }

  /**
   * Indices outside the row count as light, so a pattern that touches the symbol edge still
   * qualifies. Any value other than 1 also counts as light.
   */
  private static boolean isWhiteHorizontal(byte[] array, int start, int end) {
    boolean clear = true;
    for (int i = start; i < end; i++) {
      if (i >= 0 && i < array.length && array[i] == 1) {
        clear = false;
        break;
      }
    }
    return clear;
  }

  private static boolean isWhiteVertical(byte[][] array, int column, int start, int end) {
    boolean clear = true;
    for (int i = start; i < end; i++) {
      if (i >= 0 && i < array.length && array[i][column] == 1) {
        clear = false;
        break;
      }
    }
    return clear;
  }

  // penalty for 1:1:3:1:1 patterns with four clear modules on one side
  static int applyMaskPenaltyRule3(ByteMatrix matrix) {
    byte[][] array = matrix.getArray();
    int width = matrix.getWidth();
    int height = matrix.getHeight();
    int penalty = 0;
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        byte[] rowArray = array[y];
        // The test x + 6 < width keeps all seven reads inside the row. The light side is x-4..x-1
        // before the pattern or x+7..x+10 after it.
        if (x + 6 < width
          && rowArray[x] == 1
          && rowArray[x + 1] == 0
          && rowArray[x + 2] == 1
          && rowArray[x + 3] == 1
          && rowArray[x + 4] == 1
          && rowArray[x + 5] == 0
          && rowArray[x + 6] == 1
          && (isWhiteHorizontal(rowArray, x - 4, x) || isWhiteHorizontal(rowArray, x + 7, x + 11))) {
          penalty++;
        }
        if (y + 6 < height
          && array[y][x] == 1
          && array[y + 1][x] == 0
          && array[y + 2][x] == 1
          && array[y + 3][x] == 1
          && array[y + 4][x] == 1
          && array[y + 5][x] == 0
          && array[y + 6][x] == 1
          && (isWhiteVertical(array, x, y - 4, y) || isWhiteVertical(array, x, y + 7, y + 11))) {
          penalty++;
        }
      }
    }
    // Each match, across or down, costs 40, so three matches give 120.
    return penalty * 40;
  }
}
