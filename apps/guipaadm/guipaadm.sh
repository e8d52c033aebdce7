#!/usr/bin/env bash
# Starts the phone activation wizard (build first: mvn -pl apps/guipaadm -am package).
# The licence service library is the stand-in stubs/pasupt-native, which refuses every key.
here=$(cd "$(dirname "$0")" && pwd)
exec java -Djava.library.path="$here/../../stubs/pasupt-native/target/native" \
    -cp "$here/target/classes:$here/target/lib/*" \
    com.altevio.utilities.guipaadm.PhoneActivationApp "$@"
