set -e
cd target
S= P=
for a in dependency/*.aar; do
  d=${a%.aar}; unzip -qo $a -d $d; unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] && S="$S -S $d/res" && P=$P:$(sed -n '/package="/{s/.*package="\([^"]*\)".*/\1/p;q}' $d/AndroidManifest.xml)
done
sed -i 's/<id name=/<item type="id" name=/g;s/format="[^"]*" name="android:/name="android:/g;s/"@id\//"@+id\//g' dependency/*/res/*/*.xml
mkdir -p gen
aapt p -f -m --auto-add-overlay -J gen -M ../src/main/AndroidManifest.xml -S ../src/main/res $S -I /usr/share/android-framework-res/framework-res.apk -F app.apk --extra-packages $P
javac -d classes $(find gen -name R.java)
