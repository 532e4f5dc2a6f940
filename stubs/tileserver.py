#!/usr/bin/env python3
"""Stand-in map tile server (no real map data): draws each requested tile itself.

    python3 stubs/tileserver.py [port]        (default 8085)

Serves /LAYER/Z/X/Y.png in the usual web-mercator tiling, as TileServers.xml expects:
  map     pale land colour with a line at every full and tenth degree of latitude and longitude
  relief  grey shades of an invented height field
  grid    transparent overlay with a red line at every full degree
"""
import http.server, math, struct, sys, zlib

SIZE = 256


def position(z, x, y, px, py):
    """Longitude and latitude of pixel (px, py) of tile z/x/y."""
    n = 2 ** z * SIZE
    lon = (x * SIZE + px) / n * 360.0 - 180.0
    lat = math.degrees(math.atan(math.sinh(math.pi * (1 - 2 * (y * SIZE + py) / n))))
    return lon, lat


def near_line(value, step, width):
    r = value / step
    return abs(r - round(r)) * step < width


def pixel(layer, lon, lat, width):
    if layer == "relief":
        h = int(140 + 60 * math.sin(lat * 7.0) * math.cos(lon * 5.0) + 40 * math.sin(lon * 23.0 + lat * 11.0))
        return (h, h, h, 255)
    if layer == "grid":
        return (220, 0, 0, 200) if near_line(lon, 1.0, width) or near_line(lat, 1.0, width) else (0, 0, 0, 0)
    if near_line(lon, 1.0, width) or near_line(lat, 1.0, width):
        return (90, 90, 90, 255)
    if near_line(lon, 0.1, width) or near_line(lat, 0.1, width):
        return (170, 190, 170, 255)
    return (236, 232, 215, 255)


def tile(layer, z, x, y):
    rows = []
    for py in range(SIZE):
        lon0, lat = position(z, x, y, 0, py)
        lon1, lat1 = position(z, x, y, 1, py + 1)
        width = max(abs(lon1 - lon0), abs(lat1 - lat)) * 0.6
        row = bytearray(b"\0")
        for px in range(SIZE):
            lon, _ = position(z, x, y, px, py)
            row += bytes(pixel(layer, lon, lat, width))
        rows.append(bytes(row))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))

    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", SIZE, SIZE, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(b"".join(rows))) + chunk(b"IEND", b""))


class Handler(http.server.BaseHTTPRequestHandler):
    def do_GET(self):
        try:
            layer, z, x, y = self.path.strip("/").rsplit(".", 1)[0].split("/")
            z, x, y = int(z), int(x), int(y)
            if layer not in ("map", "relief", "grid") or not (0 <= x < 2 ** z and 0 <= y < 2 ** z):
                raise ValueError
        except ValueError:
            self.send_error(404)
            return
        data = tile(layer, z, x, y)
        self.send_response(200)
        self.send_header("Content-Type", "image/png")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8085
    server = http.server.ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("tile server on http://localhost:%d" % port, flush=True)
    server.serve_forever()
