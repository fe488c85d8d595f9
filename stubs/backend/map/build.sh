#!/usr/bin/env bash
# Makes the guide's offline maps from city.osm: the mapsforge map (Debian's osmosis with its
# mapsforge writer) and the GraphHopper 0.5.0 graph (car and foot), packed as
# offlineMap1507-gh/offlineMap1507.map and offlineMap1507-gh/offlineMap1507-gh/ in
# src/main/assets/offlineMap1507-v2.zip, which the app unpacks and the backend serves; and the
# raster map stubs/backend/files/offlineMap1507.mbtiles, its tiles drawn from that map by Debian's
# mapsforge AWT renderer.
# Needs: apt-get install osmosis libmapsforge-java sqlite3; run from the project root after mvn test-compile.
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
awt=/usr/share/java
awtcp=$awt/mapsforge-map-0.17.0.jar:$awt/mapsforge-core-0.17.0.jar:$awt/mapsforge-map-awt-0.17.0.jar:$awt/mapsforge-map-reader-0.17.0.jar:$awt/mapsforge-themes-0.17.0.jar:$awt/kxml2.jar:$awt/svgSalamander.jar
cat > "$work/RenderTiles.java" <<'JAVA'
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import org.mapsforge.core.model.Tile;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.awt.graphics.AwtGraphicFactory;
import org.mapsforge.map.layer.cache.InMemoryTileCache;
import org.mapsforge.map.layer.renderer.DatabaseRenderer;
import org.mapsforge.map.layer.renderer.RendererJob;
import org.mapsforge.map.model.DisplayModel;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.InternalRenderTheme;
import org.mapsforge.map.rendertheme.rule.RenderThemeFuture;
/** Writes the SQL of an MBTiles archive whose tiles (zoom 13 to 16) are drawn from the map. */
public class RenderTiles {
	public static void main(String[] args) throws Exception {
		MapFile map = new MapFile(new File(args[0]));
		DisplayModel model = new DisplayModel();
		RenderThemeFuture theme = new RenderThemeFuture(AwtGraphicFactory.INSTANCE, InternalRenderTheme.DEFAULT, model);
		theme.run();
		DatabaseRenderer renderer = new DatabaseRenderer(map, AwtGraphicFactory.INSTANCE, new InMemoryTileCache(16), null, true, false, null);
		PrintWriter sql = new PrintWriter(args[1]);
		sql.println("CREATE TABLE metadata (name TEXT, value TEXT);");
		sql.println("INSERT INTO metadata VALUES ('name', 'offlineMap1507'), ('format', 'png'), ('minzoom', '13'), ('maxzoom', '16');");
		sql.println("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB);");
		for (byte zoom = 13; zoom <= 16; zoom++) {
			int left = MercatorProjection.longitudeToTileX(map.boundingBox().minLongitude, zoom);
			int right = MercatorProjection.longitudeToTileX(map.boundingBox().maxLongitude, zoom);
			int top = MercatorProjection.latitudeToTileY(map.boundingBox().maxLatitude, zoom);
			int bottom = MercatorProjection.latitudeToTileY(map.boundingBox().minLatitude, zoom);
			for (int x = left; x <= right; x++) {
				for (int y = top; y <= bottom; y++) {
					ByteArrayOutputStream png = new ByteArrayOutputStream();
					renderer.executeJob(new RendererJob(new Tile(x, y, zoom, 256), map, theme, model, 1f, false, false)).compress(png);
					StringBuilder hex = new StringBuilder();
					for (byte b : png.toByteArray()) {
						hex.append(String.format("%02x", b));
					}
					sql.println("INSERT INTO tiles VALUES (" + zoom + ", " + x + ", " + ((1 << zoom) - 1 - y) + ", X'" + hex + "');");
				}
			}
		}
		sql.close();
	}
}
JAVA
javac -cp "$awtcp" -d "$work" "$work/RenderTiles.java"
java -cp "$awtcp:$work" RenderTiles "$work/$name-gh/$name.map" "$work/tiles.sql"
rm -f stubs/backend/files/$name.mbtiles
sqlite3 stubs/backend/files/$name.mbtiles < "$work/tiles.sql"
rm -rf "$work"
