#!/usr/bin/env python3
"""Writes a placeholder drawable: one solid shape on a clear ground, as a small PNG.

usage: placeholder_png.py OUT.png RRGGBB [circle|rect|ring|triangle] [SIZE]"""
import struct, sys, zlib

def png(path, color, shape='rect', size=48):
    r, g, b = (int(color[i:i + 2], 16) for i in (0, 2, 4))
    c = (size - 1) / 2.0
    rows = []
    for y in range(size):
        row = bytearray([0])
        for x in range(size):
            d = ((x - c) ** 2 + (y - c) ** 2) ** 0.5
            inside = {'rect': True, 'circle': d <= c, 'ring': c * 0.7 <= d <= c,
                      'triangle': abs(x - c) <= y / 2.0}[shape]
            row += bytes([r, g, b, 255 if inside else 0])
        rows.append(bytes(row))
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 6, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(b''.join(rows), 9)) + chunk(b'IEND', b''))

if __name__ == '__main__':
    png(sys.argv[1], sys.argv[2], sys.argv[3] if len(sys.argv) > 3 else 'rect',
        int(sys.argv[4]) if len(sys.argv) > 4 else 48)
