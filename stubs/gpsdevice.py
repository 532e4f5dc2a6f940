#!/usr/bin/env python3
"""Stand-in GPS device (not a real Flymaster): speaks JFlymaster's line protocol on one end of a
pseudo-terminal pair made with socat; the program opens the other end as its serial port.

    python3 stubs/gpsdevice.py [--port /tmp/zenvefen-gps] [--state state.json]

Enter the printed port (default /tmp/zenvefen-gps) as serial port in the device settings. The
device keeps the waypoints and airspaces it receives in the state file (JSON) and sends back
the waypoints it holds.
"""
import argparse, json, os, subprocess, sys, time


def checksum(body):
    cs = 0
    for c in body:
        cs ^= ord(c)
    return "%02X" % cs


def sentence(body):
    return ("$%s*%s\r\n" % (body, checksum(body))).encode()


def body_of(line):
    if not line.startswith("$") or "*" not in line:
        return None
    body, cs = line[1:].rsplit("*", 1)
    return body if checksum(body) == cs.strip().upper() else None


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", default="/tmp/zenvefen-gps")
    ap.add_argument("--state", default="gpsdevice-state.json")
    a = ap.parse_args()
    device_end = a.port + ".device"
    socat = subprocess.Popen(["socat", "pty,raw,echo=0,link=" + device_end, "pty,raw,echo=0,link=" + a.port])
    for _ in range(100):
        if os.path.exists(device_end) and os.path.exists(a.port):
            break
        time.sleep(0.05)
    state = {"waypoints": [], "airspaces": []}
    if os.path.exists(a.state):
        state = json.load(open(a.state))
    print(a.port, flush=True)
    fd = os.open(device_end, os.O_RDWR | os.O_NOCTTY)
    buf, received = b"", []
    try:
        while socat.poll() is None:
            data = os.read(fd, 4096)
            buf += data
            while b"\n" in buf:
                raw, buf = buf.split(b"\n", 1)
                body = body_of(raw.decode("latin-1").strip())
                if body is None:
                    continue
                if body == "PFMWPL":
                    for wp in state["waypoints"]:
                        os.write(fd, sentence("PFMWPT," + wp))
                    os.write(fd, sentence("PFMEND"))
                elif body == "PFMEND":
                    if any(b.startswith("PFMWPT") for b in received):
                        state["waypoints"] = [b[len("PFMWPT,"):] for b in received if b.startswith("PFMWPT")]
                    if any(b.startswith("PFMASP") for b in received):
                        state["airspaces"] = [b for b in received if b.startswith(("PFMASP", "PFMAPT"))]
                    received = []
                    json.dump(state, open(a.state, "w"), indent=1)
                    os.write(fd, sentence("PFMACK"))
                else:
                    received.append(body)
    finally:
        socat.terminate()


if __name__ == "__main__":
    sys.exit(main())
