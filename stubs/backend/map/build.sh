#!/usr/bin/env bash
# Makes the guide's offline map from city.osm: the mapsforge map (Debian's osmosis with its
# mapsforge writer) and the GraphHopper 0.5.0 graph (car and foot), packed as
# offlineMap1507-gh/offlineMap1507.map and offlineMap1507-gh/offlineMap1507-gh/ in
# src/main/assets/offlineMap1507-v2.zip, which the app unpacks and the backend serves.
# Needs: apt-get install osmosis libmapsforge-java; run from the project root after mvn test-compile.
set -euo pipefail
name=offlineMap1507
work=$(mktemp -d)
conf=$work/plexus.conf
cp /etc/osmosis/plexus.conf "$conf"
for jar in mapsforge-core-0.17.0 mapsforge-map-writer-0.17.0 jts-core trove4j kxml2 jaxb-api guava; do
	sed -i "/^load/a load /usr/share/java/$jar.jar" "$conf"
done
mkdir -p "$work/$name-gh"
java -cp /usr/share/java/plexus-classworlds.jar -Dapp.home=/usr/share/osmosis -Dclassworlds.conf="$conf" \
	org.codehaus.plexus.classworlds.launcher.Launcher -q --rx stubs/backend/map/city.osm \
	--mapfile-writer file="$work/$name-gh/$name.map"
cp="$(mvn -q -o dependency:build-classpath -Dmdep.outputFile=/dev/stdout)"
cat > "$work/ImportGraph.java" <<'JAVA'
import com.graphhopper.GraphHopper;
import com.graphhopper.routing.util.EncodingManager;
public class ImportGraph {
	public static void main(String[] args) {
		GraphHopper hopper = new GraphHopper().forDesktop().setCHEnable(false).setOSMFile(args[0])
				.setGraphHopperLocation(args[1]).setEncodingManager(new EncodingManager("car,foot"));
		hopper.importOrLoad();
		hopper.close();
	}
}
JAVA
javac -cp "$cp" -d "$work" "$work/ImportGraph.java"
java -cp "$cp:$work" ImportGraph stubs/backend/map/city.osm "$work/$name-gh/$name-gh"
rm -f src/main/assets/$name-v2.zip
(cd "$work" && zip -qr - "$name-gh") > src/main/assets/$name-v2.zip
rm -rf "$work"
