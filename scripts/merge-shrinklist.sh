#!/usr/bin/env bash
# git merge driver for scripts/excluded-sources.txt: a file leaves the list when either side took
# it out; a line either side added stays (a folder line stands for each file under it).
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
base=$(mktemp); ours=$(mktemp); theirs=$(mktemp)
expand "$1" > "$base"; expand "$2" > "$ours"; expand "$3" > "$theirs"
{ grep '^#' "$2"
  { comm -12 "$ours" "$theirs"; comm -23 "$ours" "$base"; comm -23 "$theirs" "$base"; } | sort -u
} > "$2.merged"
rm -f "$base" "$ours" "$theirs"
mv "$2.merged" "$2"
