package com.a.a.g.c;

// byte matrix, indexed [y][x]
final class b {
  private final byte[][] bytes;
  private final int width;
  private final int height;

  b(int width, int height) {
    bytes = new byte[height][width];
    this.width = width;
    this.height = height;
  }

  int a() {
    return height;
  }

  int b() {
    return width;
  }

  byte[][] c() {
    return bytes;
  }
}
