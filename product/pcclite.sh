#!/bin/bash
# Starts PCC Lite (after the build); arguments go on to Eclipse, e.g. -perspective <id> or -data <dir>.
exec "$(dirname "${BASH_SOURCE[0]}")/rcp.sh" com.altevio.psql.utilities.pcclite.application "$@"
