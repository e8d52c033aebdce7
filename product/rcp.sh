#!/bin/bash
# Starts the Eclipse host in target/rcp with the application id $1; the other arguments go on to Eclipse.
APP=$1; shift
HERE=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)
RCP=$HERE/target/rcp NAME=${APP%.application}; NAME=${NAME##*.}
[ -f "$RCP/plugins/org.eclipse.osgi.jar" ] || { echo "no $RCP/plugins: build first (mvn -B package -DskipTests)" >&2; exit 1; }
mkdir -p "$RCP/configuration-$NAME"
{ echo 'osgi.bundles=\'
  ls "$RCP/plugins" | grep -vx 'org\.eclipse\.osgi\.jar\|org\.eclipse\.equinox\.launcher\.jar' | sed -e 's/^/  reference:file:/' \
    -e 's/\(felix\.scr\|equinox\.common\|equinox\.event\)\.jar$/&@2:start/' -e 's/core\.runtime\.jar$/&@4:start/' -e '$!s/$/,\\/'
  echo osgi.bundles.defaultStartLevel=4
  echo "eclipse.application=$APP"; } > "$RCP/configuration-$NAME/config.ini"
LIB=; for d in "$HERE"/../stubs/*/target/native; do ls "$d"/*.so >/dev/null 2>&1 && LIB=$LIB${LIB:+:}$(cd "$d" && pwd); done
VM=(-Djava.library.path="$LIB" -Dosgi.framework="file:$RCP/plugins/org.eclipse.osgi.jar")
[ -n "$ENGINE_STANDIN_HOME" ] && VM+=(-Dengine.standin.home="$ENGINE_STANDIN_HOME")
DATA=(-data "$HERE/target/workspace-$NAME"); for a in "$@"; do [ "$a" = -data ] && DATA=(); done
exec java "${VM[@]}" -jar "$RCP/plugins/org.eclipse.equinox.launcher.jar" -install "$RCP" -configuration "$RCP/configuration-$NAME" \
  "${DATA[@]}" -nosplash -consoleLog -clean -clearPersistedState "$@"
