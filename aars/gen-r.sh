#!/bin/sh
# Writes androidx/core/R.java from the core AAR's R.txt. An AAR holds no R class (the app's build makes it); the
# library's own code reads R.id.* as keys of View.setTag, which only need to be application-specific ids, so the
# values here are made up in the 0x7f package.
set -e
aar_dir="$1"
out="$2/androidx/core"
mkdir -p "$out"
unzip -p "$aar_dir"/core-1*.aar R.txt | awk '
BEGIN { print "package androidx.core;"; print "public final class R {" }
$1 == "int" && $2 != "styleable" {
  if (!($2 in t)) t[$2] = ++n
  c[$2] = c[$2] sprintf("    public static int %s = 0x7f%02x%04x;\n", $3, t[$2], ++k[$2])
}
$1 == "int" && $2 == "styleable" { s = s sprintf("    public static int %s = %d;\n", $3, $4) }
$1 == "int[]" { a = $0; sub(/.*\{ */, "", a); sub(/ *\}.*/, "", a); arr = arr sprintf("    public static int[] %s = { %s };\n", $3, a) }
END {
  for (x in c) { print "  public static final class " x " {"; printf "%s", c[x]; print "  }" }
  print "  public static final class styleable {"; printf "%s%s", arr, s; print "  }"
  print "}"
}' > "$out/R.java"
