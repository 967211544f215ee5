#!/bin/bash
# The start: builds the app and plays a session file (the argument, or standard input) against
# MJGameActivity under Robolectric. Example: bash start.sh examples/session.jsonl
set -e
session=-
[ -n "$1" ] && session="$(realpath "$1")"
cd "$(dirname "$0")"
mvn -q -DskipTests test-compile dependency:build-classpath \
    -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test >&2
exec java -Djava.library.path=target/jni -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/classes:target/test-classes:target/monitor/classes.jar:$(cat target/classpath.txt)" \
    com.ralvilor.mahjong.Start "$session"
