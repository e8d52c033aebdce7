#!/usr/bin/env bash
# Starts the notification viewer (build first: mvn -pl apps/notificationviewer -am package).
# Also stands in for its exe4j launcher: while a viewer runs, a later start hands its argument
# (-stop, -tray or anything else) to the running one over the localhost port it listens on.
here=$(cd "$(dirname "$0")" && pwd)
portfile=${ENGINE_STANDIN_HOME:-$HOME/.engine-standin}/notify/viewer.port
if [ -s "$portfile" ] && exec 3<>"/dev/tcp/localhost/$(cat "$portfile")"; then
    echo "$*" >&3
    exit 0
fi 2>/dev/null
exec java -Djava.library.path="$here/../../stubs/notifysupt-native/target/native" \
    -Dexe4j.startupPortFile="$portfile" \
    -cp "$here/target/classes:$here/target/lib/*" \
    com.altevio.utilities.notificationviewer.NotificationViewerApp "$@"
