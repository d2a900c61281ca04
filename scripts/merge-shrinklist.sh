#!/usr/bin/env bash
# git merge driver for scripts/excluded-sources.txt: keeps the lines that both sides keep.
# usage (from git): merge-shrinklist.sh %O %A %B
set -e
{ grep '^#' "$2"; comm -12 <(grep -v '^#' "$2" | sort -u) <(grep -v '^#' "$3" | sort -u); } > "$2.merged"
mv "$2.merged" "$2"
