#!/bin/bash
# Starts the DDF Builder (after the build); arguments go on to Eclipse, e.g. -data <dir>.
exec "$(dirname "${BASH_SOURCE[0]}")/rcp.sh" com.altevio.psql.utilities.ddfbuilder.application "$@"
