#!/usr/bin/env python3
"""Stand-in for tempo_command.py, the command-line front of the TEMPO pulsar-timing program.

edu.lorvero.sss.model.script.TempoShellImpl runs
    python2.7 /usr/local/tempo/tempo_command/tempo_command.py <par line>... <MJD>
giving each line of a pulsar's par (parameter) file as one argument (with its newline) and,
last, the MJD the phase model is to start at. It reads standard output (lines joined without
separators) and takes the XML it finds, a <phaseBinModel> with <modelCff> children, which
WidarBasebandPhaseBinModel.fromTempoXml turns into the phase-bin model of a WIDAR baseband.
Output containing "Error", or a non-zero exit, counts as no model.

This stand-in computes that model from the par lines rather than running TEMPO: the spin
frequency F0 (or period P0) and its derivatives F1, F2 (or P1) at the epoch PEPOCH give the
pulse phase as a Taylor series in time. It writes the model for a span of SPAN_MINUTES starting
at the MJD given, in TEMPO's polyco form
    phase(t) = phaseRef + 60 * DT * freqRef + sum(cff[i] * DT**i),  DT = (t - tMid) in minutes
with freqRef the spin frequency (Hz) at tMid, phaseRef the fractional pulse phase at tMid and
NCOEFF coefficients (those past the F2 term are zero). Binary, dispersion and clock terms are
not modelled. Runs under Python 2.7 and 3, standard library only.
"""

from __future__ import division, print_function

import math
import sys

SPAN_MINUTES = 60.0
NCOEFF = 12
SECONDS_PER_DAY = 86400.0


def read_par(lines):
    """Returns {NAME: value text} from par lines such as "F0  29.946923  1  0.0000002"."""
    params = {}
    for line in lines:
        for part in line.splitlines():
            words = part.split()
            if len(words) >= 2 and not part.lstrip().startswith(("#", "C ")):
                params[words[0].upper()] = words[1]
    return params


def number(text):
    """Par files may write exponents Fortran style, e.g. 1.2D-15."""
    return float(text.replace("D", "E").replace("d", "e"))


def spin(params):
    """F0, F1, F2 (Hz, Hz/s, Hz/s^2) from the F or the P parameters."""
    if "F0" in params:
        f0 = number(params["F0"])
        f1 = number(params.get("F1", "0"))
        f2 = number(params.get("F2", "0"))
    elif "P0" in params or "P" in params:
        p0 = number(params.get("P0", params.get("P")))
        p1 = number(params.get("P1", "0"))
        f0 = 1.0 / p0
        f1 = -p1 / (p0 * p0)
        f2 = 0.0
    else:
        raise ValueError("the par file gives neither F0 nor P0")
    if f0 <= 0.0:
        raise ValueError("the spin frequency must be positive")
    return f0, f1, f2


def phase_model(params, mjd_start):
    f0, f1, f2 = spin(params)
    t_start = mjd_start
    t_end = mjd_start + SPAN_MINUTES / 1440.0
    # The mid time as printed (9 decimals of a day), so the phase belongs to the printed time.
    t_mid = float("%.9f" % ((t_start + t_end) / 2.0))
    epoch = number(params["PEPOCH"]) if "PEPOCH" in params else t_mid

    dt = (t_mid - epoch) * SECONDS_PER_DAY
    phase = f0 * dt + f1 * dt * dt / 2.0 + f2 * dt * dt * dt / 6.0
    phase_ref = phase - math.floor(phase)
    freq_ref = f0 + f1 * dt + f2 * dt * dt / 2.0

    # Beyond the linear term, phase grows by fdot/2 * s^2 + fddot/6 * s^3, s in seconds = 60 DT.
    cffs = [0.0] * NCOEFF
    if NCOEFF > 2:
        cffs[2] = (f1 + f2 * dt) * 60.0 ** 2 / 2.0
    if NCOEFF > 3:
        cffs[3] = f2 * 60.0 ** 3 / 6.0
    return t_start, t_mid, t_end, phase_ref, freq_ref, cffs


def to_xml(t_start, t_mid, t_end, phase_ref, freq_ref, cffs):
    lines = ['<?xml version="1.0" encoding="UTF-8"?>',
             '<phaseBinModel numCff="%d" phaseRef="%.12f" freqRef="%.15g" tMid="%.9f" '
             'tStart="%.9f" tEnd="%.9f">' % (len(cffs), phase_ref, freq_ref, t_mid, t_start, t_end)]
    for index, cff in enumerate(cffs):
        lines.append('  <modelCff index="%d" cff="%.15g"/>' % (index, cff))
    lines.append('</phaseBinModel>')
    return "\n".join(lines)


def main(argv):
    if len(argv) < 3:
        print("Error: usage: tempo_command.py <par line>... <MJD>")
        return 2
    try:
        mjd = float(argv[-1])
        model = phase_model(read_par(argv[1:-1]), mjd)
    except (ValueError, KeyError) as ex:
        print("Error: %s" % ex)
        return 1
    print(to_xml(*model))
    return 0


if __name__ == "__main__":
    sys.exit(main(sys.argv))
