#!/bin/bash
# Explodes the AARs that Maven copied: res/, manifest and R.txt stay under <explode-dir>/<name>/,
# classes.jar and libs/*.jar are unzipped into the classes directory so that javac, kotlinc and
# surefire see them. Usage: prepare-aars.sh <aar-dir> <explode-dir> <classes-dir> [<test-aar-dir> <test-classes-dir>]
set -e
explode() {
  local aars="$1" out="$2" classes="$3"
  [ -d "$aars" ] || return 0
  mkdir -p "$out" "$classes"
  for aar in "$aars"/*.aar; do
    [ -e "$aar" ] || continue
    local name dir
    name=$(basename "$aar" .aar)
    dir="$out/$name"
    [ -f "$dir/.stamp" ] && [ "$dir/.stamp" -nt "$aar" ] && continue
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$j" ] && (cd "$classes" && jar xf "$j")
    done
    rm -rf "$classes/META-INF"
    touch "$dir/.stamp"
  done
}
explode "$1" "$2" "$3"
[ -n "$4" ] && explode "$4" "$2-test" "$5"
exit 0
