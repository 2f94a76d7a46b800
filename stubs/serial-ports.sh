#!/usr/bin/env bash
# Stand-in serial device: a connected pseudo-terminal pair from socat, linked as
# /dev/ttyUSB<N> and /dev/ttyUSB<N+1> (N is the first argument, 90 if none), running until stopped.
n=${1:-90}
exec socat pty,raw,echo=0,link=/dev/ttyUSB$n pty,raw,echo=0,link=/dev/ttyUSB$((n + 1))
