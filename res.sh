# Unpacks the AARs; Debian's aapt 1 makes target/res.apk and every R.
set -e; o=target/aar; mkdir -p $o/r target/classes; s=; p=
for a; do
  d=$o/$(basename $a .aar); unzip -qo $a -d $d; unzip -qo $d/classes.jar -d target/classes
  [ -d $d/res ] && s="$s -S $d/res" && p=$p:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
sed -i 's/<id name=/<item type="id" name=/; /android:lStar/d' $o/*/res/values/values.xml
aapt package -fm --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $s --extra-packages ${p#:} \
  -I /usr/share/android-framework-res/framework-res.apk -J $o/r -F target/res.apk
javac -d target/classes $(find $o/r -name R.java)
