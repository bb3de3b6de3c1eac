#!/usr/bin/env bash
# The second way to compile: every source file of src/main/java (no excludes), with stubs/ and R,
# listing every error. It need not pass. Errors go to target/full-compile/{kotlin,javac}.log.
#   bash tools/full-compile.sh [path-prefix]   e.g. src/main/java/app/db  to print only those files' errors
set -uo pipefail
cd "$(dirname "$0")/.."
OUT=target/full-compile
mvn -q process-sources >/dev/null || { echo "mvn process-sources failed"; exit 1; }
mvn -q dependency:build-classpath -DincludeScope=provided -Dmdep.outputFile=$OUT/cp-provided.txt >/dev/null
mvn -q dependency:build-classpath -DincludeScope=compile -Dmdep.outputFile=$OUT/cp-compile.txt >/dev/null
jars=$( (tr ':' '\n' < $OUT/cp-compile.txt; echo; tr ':' '\n' < $OUT/cp-provided.txt) | grep '\.jar$' | sort -u | paste -sd: -)
CP="target/classes:$jars"
rm -rf $OUT/kt $OUT/classes; mkdir -p $OUT/kt $OUT/classes
srcs=(src/main/java target/generated-sources/r); for d in stubs/java stubs/server; do [ -d $d ] && srcs+=($d); done
# Kotlin: the compiler jar the Maven plugin uses
M2=${HOME}/.m2/repository/org/jetbrains
KV=2.0.21
KCP="$M2/kotlin/kotlin-compiler/$KV/kotlin-compiler-$KV.jar:$M2/kotlin/kotlin-stdlib/$KV/kotlin-stdlib-$KV.jar:$M2/kotlin/kotlin-script-runtime/$KV/kotlin-script-runtime-$KV.jar:$(ls $M2/kotlin/kotlin-reflect/*/kotlin-reflect-*.jar | tail -1):$(ls $M2/intellij/deps/trove4j/*/trove4j-*.jar | tail -1):$(ls $M2/kotlinx/kotlinx-coroutines-core-jvm/*/kotlinx-coroutines-core-jvm-*.jar | tail -1)"
java -cp "$KCP" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -jvm-target 17 -nowarn \
  -cp "$CP" -d $OUT/kt "${srcs[@]}" > $OUT/kotlin.log 2>&1
find "${srcs[@]}" -name '*.java' > $OUT/sources.txt
javac -proc:none -nowarn -Xmaxerrs 100000 -encoding UTF-8 -d $OUT/classes -cp "$OUT/kt:$CP" @$OUT/sources.txt > $OUT/javac.log 2>&1
filter=${1:-}
echo "kotlin errors: $(grep -c 'error:' $OUT/kotlin.log)   javac errors: $(grep -c ': error:' $OUT/javac.log)"
echo "files with javac errors: $(grep ': error:' $OUT/javac.log | sed 's/:[0-9]*: error.*//' | sort -u | wc -l)"
if [ -n "$filter" ]; then grep -A2 "$filter" $OUT/kotlin.log $OUT/javac.log | head -400; fi
