#!/usr/bin/env bash
# Stand-in backend catalogue: makes the placeholder art (solid-colour PNGs) and sounds (sine tones, MP3)
# that catalogue.json and the material folders name. Run from anywhere; needs ffmpeg. The output is
# committed, so this only needs running again after the catalogue changes.
set -euo pipefail
cd "$(dirname "$0")"
png() { mkdir -p "$(dirname "$1")"; ffmpeg -v error -y -f lavfi -i "color=c=$2:s=$3" -frames:v 1 "$1"; }
tone() { mkdir -p "$(dirname "$1")"; ffmpeg -v error -y -f lavfi -i "sine=frequency=$2:duration=$3" -ac 1 -ar 22050 -b:a 32k "$1"; }
# store art: category icons and posters
for c in music-1:0x4e79a7 music-2:0xf28e2b fx-1:0xe15759 fx-2:0x76b7b2 sound-1:0x59a14f sound-2:0xedc948 tag-mood:0xb07aa1 tag-style:0xff9da7; do
  png art/cat-${c%%:*}.png ${c#*:} 96x96
done
for p in theme:0x4e79a7 music:0xf28e2b fx:0xe15759 sticker:0x59a14f op-1:0xb07aa1; do
  png art/poster-${p%%:*}.png ${p#*:} 640x240
done
# themes: icon, effect texture, own music for the themes that have one
for m in 101:0xf28e2b 102:0x2f4b7c 103:0xd4af37; do id=${m%%:*}; png materials/$id/icon.png ${m#*:} 96x96; png materials/$id/effect/tex.png ${m#*:} 64x64; done
tone materials/101/music.mp3 330 3
tone materials/103/music.mp3 392 3
# music and sounds: the file the app plays is music.mp3
for m in 201:262:3 202:294:3 203:220:3 204:349:3; do IFS=: read id f d <<<"$m"; png materials/$id/icon.png 0x4e79a7 96x96; tone materials/$id/music.mp3 $f $d; done
for m in 401:880:1 402:660:1 403:1320:1; do IFS=: read id f d <<<"$m"; png materials/$id/icon.png 0x59a14f 96x96; tone materials/$id/music.mp3 $f $d; done
# stickers: pack icon and three items
for m in 301:0xe15759 302:0x76b7b2; do id=${m%%:*}; png materials/$id/icon.png ${m#*:} 96x96
  for i in 1 2 3; do png materials/$id/$i.png ${m#*:} $((64 + 16 * i))x$((64 + 16 * i)); done; done
# FX: icon, texture, sound
for m in 501:0xffd700:1047 502:0xffffff:523 503:0xff4d6d:784; do IFS=: read id c f <<<"$m"; png materials/$id/icon.png $c 96x96; png materials/$id/tex.png $c 64x64; tone materials/$id/fx.mp3 $f 2; done
# subtitle styles: icon, texture
for m in 601:0x9c755f 602:0x39ff14; do id=${m%%:*}; png materials/$id/icon.png ${m#*:} 96x96; png materials/$id/tex.png ${m#*:} 64x32; done
