#!/usr/bin/env bash
# git merge driver for scripts/excluded-sources.txt: keeps the files that both sides keep out
# (a folder line stands for each file under it).
# usage (from git): merge-shrinklist.sh %O %A %B
set -e
expand() {
  grep -v '^#' "$1" | while read -r line; do
    case "$line" in
      */) (cd src/main/java && find "$line" -type f 2>/dev/null) ;;
      ?*) echo "$line" ;;
    esac
  done | sort -u
}
{ grep '^#' "$2"; comm -12 <(expand "$2") <(expand "$3"); } > "$2.merged"
mv "$2.merged" "$2"
