#!/bin/sh
# Builds the app and runs its test under Robolectric.
set -e
npm ci
C=node_modules/@capacitor/android/capacitor/src/main
L=target/lib
mkdir -p target/classes/com/android/tools
D='<dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version><type>%s</type></dependency>'
{ echo '<project><modelVersion>4.0.0</modelVersion><groupId>cz.dalvetor</groupId><artifactId>app</artifactId><version>1</version><dependencies>'
  printf "$D" androidx.appcompat appcompat 1.4.2 aar androidx.coordinatorlayout coordinatorlayout 1.2.0 aar \
    androidx.webkit webkit 1.12.1 aar org.apache.cordova framework 10.1.1 aar \
    org.robolectric android-all 14-robolectric-10818077 jar org.robolectric robolectric 4.18.1 jar junit junit 4.13.2 jar
  echo '</dependencies></project>'; } > target/pom.xml
mvn -q -f target/pom.xml dependency:copy-dependencies -DoutputDirectory=lib
S= P=
for a in $L/*.aar; do
  d=${a%.aar}; unzip -qo $a -d $d
  [ -d $d/res ] && S="$S -S $d/res"
  P="$P:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -c10-)"
done
# Debian's aapt refuses <id/>
sed -i 's/<id /<item type="id" /' $L/*/res/values/values.xml
aapt package -f -m --auto-add-overlay -J target -M src/main/AndroidManifest.xml -S src/main/res -S $C/res $S \
  -A src/main/assets -A $C/assets -I $L/android-all-*.jar --extra-packages com.getcapacitor.android$P -F target/app.ap_
CP=$(ls $L/*.jar $L/*/classes.jar | tr '\n' :)
javac -d target/classes -cp $CP $(find src $C/java target/androidx target/com target/org -name '*.java')
echo android_resource_apk=target/app.ap_ > target/classes/com/android/tools/test_config.properties
java -cp target/classes:$CP org.junit.runner.JUnitCore cz.dalvetor.app.MainActivityTest
