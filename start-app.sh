#!/usr/bin/env bash
# Starts the app under Robolectric (README, "Start the app"): builds the tests' class path, then runs
# com.Valbetor.start.StartApp. JVM options (e.g. -Dscreen=com.Valbetor.ui.readprivacy) pass through.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q ${MVN_OPTS:-} test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false "$@" -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" com.Valbetor.start.StartApp
