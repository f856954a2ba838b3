#!/bin/sh
# Builds the stand-ins of the app's native libraries (jni_printers, jni_cups, jni_mupdf; see the .c files)
# with gcc into the directory given as the argument, linking Debian's libmupdf (libmupdf-dev).
# Usage: sh stubs/native/build.sh target/native
set -e
out=${1:?usage: build.sh OUTDIR}
src=$(dirname "$0")
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$out"
cflags="-O2 -fPIC -shared -Wall -I$jdk/include -I$jdk/include/linux"
libs="-Wl,--no-undefined -Wl,--exclude-libs,ALL -Wl,--as-needed -lmupdf -lmupdf-third -lmujs -lgumbo -lopenjp2 -ljbig2dec -lharfbuzz -lfreetype -ljpeg -lz -lm"
gcc $cflags -o "$out/libjni_printers.so" "$src/jni_printers.c" "$src/prn.c" $libs
gcc $cflags -o "$out/libjni_cups.so" "$src/jni_cups.c" "$src/prn.c" $libs
gcc $cflags -o "$out/libjni_mupdf.so" "$src/jni_mupdf.c" $libs
