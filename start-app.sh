#!/usr/bin/env bash
# Starts the app under Robolectric (README, "Start the app"): builds the tests' class path, then runs
# com.Valbetor.start.StartApp. JVM options (e.g. -Dscreen=com.Valbetor.ui.readprivacy) pass through.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q ${MVN_OPTS:-} test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test
# the device's log: android.util.Log goes to target/logcat.txt, which the logcat stand-in (stubs/bin) reads
export LOGCAT_FILE="$PWD/target/logcat.txt" PATH="$PWD/stubs/bin:$PATH"
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.logging="$LOGCAT_FILE" "$@" -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" com.Valbetor.start.StartApp
