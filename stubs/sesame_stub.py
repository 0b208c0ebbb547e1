#!/usr/bin/env python3
"""Stand-in for the CDS Sesame name resolver that edu.lorvero.sss.util.SourceNameResolver asks.

SourceNameResolver sends
    GET http://cdsweb.u-strasbg.fr/cgi-bin/nph-sesame/-oxp/NSVA?<URL-encoded name>
and reads the answer as Sesame XML (the JAXB classes in edu.lorvero.sss.astronomy.sesame).
This server answers that query for the few sources in SOURCES below, with their J2000
positions, in the same XML form: a Target whose Resolver carries jpos, jradeg and jdedeg.
For any other name it answers a Target with "Nothing found" INFO lines and no Resolver
position, which the resolver reports as a SourceNotFoundException.

Point the host name at this machine through the JVM's hosts file
(-Djdk.net.hosts.file=stubs/hosts with a line "127.0.0.1 cdsweb.u-strasbg.fr") and start it,
from the project root, as
    python3 stubs/sesame_stub.py          # listens on 127.0.0.1:80
    python3 stubs/sesame_stub.py 8080     # or on another port
Standard library only.
"""

import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote_plus, urlsplit
from xml.sax.saxutils import escape

PATH = "/cgi-bin/nph-sesame/-oxp/NSVA"

# name as written by the catalogs, object type, RA (h m s), Dec (d m s), J2000
SOURCES = [
    ("3C 286", "QSO", "13 31 08.2881", "+30 30 32.959", ["3C286", "J1331+3030"]),
    ("3C 48", "QSO", "01 37 41.2994", "+33 09 35.133", ["3C48", "J0137+3309"]),
    ("3C 147", "QSO", "05 42 36.1379", "+49 51 07.234", ["3C147", "J0542+4951"]),
    ("3C 138", "QSO", "05 21 09.8860", "+16 38 22.051", ["3C138", "J0521+1638"]),
    ("M 31", "Galaxy", "00 42 44.330", "+41 16 07.50", ["M31", "NGC 224", "Andromeda"]),
    ("M 1", "SNRemnant", "05 34 31.94", "+22 00 52.2", ["M1", "Crab", "Crab Nebula"]),
    ("Cygnus A", "Radio Galaxy", "19 59 28.3566", "+40 44 02.097", ["3C 405", "Cyg A"]),
    ("Sgr A*", "Radio Source", "17 45 40.0409", "-29 00 28.118", ["SgrA*", "Sagittarius A*"]),
]


def _key(name):
    """Names match without regard to case or spaces: "3c286" finds "3C 286"."""
    return "".join(name.split()).upper()


def _degrees(text, hours):
    fields = text.split()
    sign = -1.0 if fields[0].startswith("-") else 1.0
    value = abs(float(fields[0])) + float(fields[1]) / 60.0 + float(fields[2]) / 3600.0
    return sign * value * (15.0 if hours else 1.0)


TABLE = {}
for _entry in SOURCES:
    for _name in [_entry[0]] + _entry[4]:
        TABLE[_key(_name)] = _entry


def sesame_xml(query):
    """The Sesame answer, as text, for one queried name."""
    lines = ['<?xml version="1.0" encoding="UTF-8"?>',
             '<Sesame xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"'
             ' xsi:noNamespaceSchemaLocation="http://vizier.u-strasbg.fr/xml/sesame_4x.xsd">',
             '<Target option="NSVA">',
             '  <name>%s</name>' % escape(query)]
    entry = TABLE.get(_key(query))
    if entry is None:
        lines.append('  <INFO>*** Nothing found ***</INFO>')
        lines.append('  <Resolver name="S=Simbad (stub)">')
        lines.append('    <INFO>*** Nothing found ***</INFO>')
        lines.append('  </Resolver>')
    else:
        name, otype, ra, dec, _aliases = entry
        ra_deg = _degrees(ra, True)
        dec_deg = _degrees(dec, False)
        jpos = "%s %s" % (ra.replace(" ", ":"), dec.replace(" ", ":"))
        lines.append('  <Resolver name="S=Simbad (stub)">')
        lines.append('    <otype>%s</otype>' % escape(otype))
        lines.append('    <jpos>%s</jpos>' % jpos)
        lines.append('    <jradeg>%.7f</jradeg>' % ra_deg)
        lines.append('    <jdedeg>%.7f</jdedeg>' % dec_deg)
        lines.append('    <oname>%s</oname>' % escape(name))
        lines.append('  </Resolver>')
    lines.append('</Target>')
    lines.append('</Sesame>')
    return "\n".join(lines) + "\n"


class SesameHandler(BaseHTTPRequestHandler):

    def do_GET(self):
        parts = urlsplit(self.path)
        if parts.path != PATH or not parts.query:
            self.send_error(404, "Only %s?<name> is served here" % PATH)
            return
        body = sesame_xml(unquote_plus(parts.query)).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "text/xml; charset=UTF-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 80
    server = ThreadingHTTPServer(("127.0.0.1", port), SesameHandler)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
