#!/bin/sh
# Builds the SIP engine stand-in: OUTDIR/libsipsdkjni.so (sipsdk.c, every native of SipSdkIfJNI
# and sipsdk.RemoteParty) and OUTDIR/libsipsdk.so (sipsdk_core.c).
# Usage: stubs/sipsdk/build.sh OUTDIR    (JAVA_HOME is taken from javac when unset)
set -e
if [ $# -ne 1 ]; then
	echo "usage: $0 OUTDIR" >&2
	exit 2
fi
dir=$(cd "$(dirname "$0")" && pwd)
out=$1
if [ -z "$JAVA_HOME" ]; then
	JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
fi
mkdir -p "$out"
flags="-shared -fPIC -O2 -Wall -I$JAVA_HOME/include -I$JAVA_HOME/include/linux"
gcc $flags -o "$out/libsipsdkjni.so" "$dir/sipsdk.c" -lpthread
gcc $flags -o "$out/libsipsdk.so" "$dir/sipsdk_core.c"
