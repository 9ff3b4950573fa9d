#!/usr/bin/env bash
# Developer aid: compiles the Java sources alone (no Kotlin classes) to list javac's errors early.
# Errors about classes written in Kotlin are expected until the Kotlin sources compile.
# Usage: build/javac-check.sh BUILD_DIR   (a folder where `mvn -o -DbuildDir=BUILD_DIR generate-sources` ran)
set -uo pipefail
B=${1:?build dir}
[ -f "$B/cp.txt" ] || mvn -o -q -DbuildDir="$B" dependency:build-classpath -Dmdep.outputFile="$B/cp.txt" >/dev/null
mkdir -p "$B/javac-check"
find src/main/java stubs "$B/generated-sources/r" -name '*.java' > "$B/java-sources.txt"
javac -nowarn -Xmaxerrs 100000 -proc:none -d "$B/javac-check" -cp "$B/classes:$(cat "$B/cp.txt")" @"$B/java-sources.txt" 2>&1 | grep -E '^(src|stubs)/.*error' 
