/* Stand-in for TfL's servers, which can't be reached from here: a small http server that answers, from the data
   files beside it and the clock, the bus countdown query (URA instant_V1), the cycle hire live feed and
   TrackerNet's PredictionDetailed. The app keeps TfL's URLs; the JVM settings http.proxyHost=127.0.0.1 and
   http.proxyPort=<port> send them here, and the server routes them by path. */
package tfl;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Invents its answers instead of relaying live data. Each bus route at a stop, and each tube
 * platform, runs on a fixed headway whose phase comes from hashing the stop or station ids.
 * Arrivals therefore follow a repeating timetable rather than tracked vehicles. A TrackerNet path
 * without exactly four segments after the host gets an empty ROOT.
 */
public class TflServer
{
    /** The URA's fixed order of the fields this server knows; the first seven describe the stop. */
    static final List<String> URA_FIELDS = Arrays.asList("StopPointName", "StopID", "StopCode1", "Towards",
            "StopPointIndicator", "Latitude", "Longitude", "LineID", "DestinationName", "RegistrationNumber",
            "EstimatedTime", "ExpireTime");
    static final int STOP_FIELDS = 7;
    static final long MINUTE = 60000;

    private static HttpServer running;

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        start(port);
        System.out.println("TfL stand-in listening on 127.0.0.1:" + port);
    }

    /** Starts the server on this machine's loopback address, once per class loader. */
    public static synchronized void start(int port) throws IOException
    {
        if (running != null)
            return;
        running = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        running.createContext("/interfaces/ura/instant_V1", handler("text/plain"));
        running.createContext("/tfl/syndication/feeds/cycle-hire/livecyclehireupdates.xml", handler("text/xml"));
        running.createContext("/TrackerNet/PredictionDetailed/", handler("text/xml"));
        running.start();
    }

    private static HttpHandler handler(final String type)
    {
        return new HttpHandler()
        {
            @Override
            public void handle(HttpExchange ex) throws IOException
            {
                String path = ex.getRequestURI().getPath();
                long now = System.currentTimeMillis();
                String body;
                if (path.startsWith("/interfaces"))
                    body = countdown(query(ex.getRequestURI().getRawQuery()), now);
                else if (path.startsWith("/tfl"))
                    body = cycleHire(now);
                else
                {
                    String[] parts = path.split("/");
                    body = parts.length == 5 ? predictions(parts[3], parts[4], now) : "<ROOT/>";
                }
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
                ex.sendResponseHeaders(200, bytes.length);
                OutputStream out = ex.getResponseBody();
                out.write(bytes);
                out.close();
            }
        };
    }

    static Map<String, String> query(String raw)
    {
        Map<String, String> q = new HashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** A data file's rows, split on '|', without its comment lines. */
    static List<String[]> rows(String name) throws IOException
    {
        List<String[]> rows = new ArrayList<String[]>();
        BufferedReader br = new BufferedReader(new InputStreamReader(
                TflServer.class.getResourceAsStream("/tfl/" + name), StandardCharsets.UTF_8));
        for (String line; (line = br.readLine()) != null; )
            if (!line.startsWith("#") && !line.isEmpty())
                rows.add(line.split("\\|", -1));
        br.close();
        return rows;
    }

    static double metres(double lat1, double lng1, double lat2, double lng2)
    {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }

    static String text(String s)
    {
        return s.isEmpty() ? "null" : "\"" + s + "\"";
    }

    /**
     * URA instant_V1: the version array, then for each stop within the Circle a stop array (StopAlso=true) and an
     * array per bus due there in the next 30 minutes, each with the ReturnList's fields in the URA's order.
     */
    static String countdown(Map<String, String> q, long now) throws IOException
    {
        String[] circle = q.get("Circle").split(",");
        double lat = Double.parseDouble(circle[0]), lng = Double.parseDouble(circle[1]);
        double radius = Double.parseDouble(circle[2]);
        List<String> wanted = Arrays.asList(q.getOrDefault("ReturnList", "").split(","));
        StringBuilder sb = new StringBuilder("[4,\"1.0\"," + now + "]\n");
        for (String[] stop : rows("bus_stops.txt"))
        {
            if (metres(lat, lng, Double.parseDouble(stop[5]), Double.parseDouble(stop[6])) > radius)
                continue;
            // by URA order: name, id, code, towards, indicator, latitude, longitude
            String[] stopValues = {text(stop[2]), text(stop[0]), text(stop[1]), text(stop[3]), text(stop[4]), stop[5], stop[6]};
            if ("true".equals(q.get("StopAlso")))
                sb.append(array(0, wanted, stopValues)).append('\n');
            for (String route : stop[7].split(","))
            {
                String[] r = route.split(":");
                int headway = Integer.parseInt(r[2]);
                // each route keeps a clock timetable of its own at each stop
                long phase = Math.floorMod((stop[0] + r[0]).hashCode(), headway);
                long minute = now / MINUTE;
                for (long m = minute - Math.floorMod(minute + phase, headway); m * MINUTE < now + 30 * MINUTE; m += headway)
                {
                    long due = m * MINUTE + 45000;
                    if (due < now)
                        continue;
                    String[] values = Arrays.copyOf(stopValues, URA_FIELDS.size());
                    values[7] = text(r[0]);
                    values[8] = text(r[1]);
                    // Registrations are made up from the minute and the route, so one bus slot
                    // keeps the same registration at every stop, but no vehicle lies behind it.
                    values[9] = text("LT" + (100 + Math.floorMod(m + r[0].hashCode(), 900)));
                    values[10] = String.valueOf(due);
                    values[11] = String.valueOf(due + 2 * MINUTE);
                    sb.append(array(1, wanted, values)).append('\n');
                }
            }
        }
        return sb.toString();
    }

    static String array(int type, List<String> wanted, String[] values)
    {
        StringBuilder sb = new StringBuilder("[" + type);
        for (int i = 0; i < values.length; i++)
            if (wanted.contains(URA_FIELDS.get(i)))
                sb.append(',').append(values[i]);
        return sb.append(']').toString();
    }

    static String xml(String s)
    {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    static String cycleHire(long now) throws IOException
    {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<stations lastUpdate=\"" + now + "\" version=\"2.0\">\n");
        for (String[] d : rows("cycle_docks.txt"))
        {
            int docks = Integer.parseInt(d[5]), bikes = Integer.parseInt(d[6]);
            // Installed, locked and temporary are fixed at true, false and false for every
            // station, where the live feed reports each station's own state.
            sb.append("<station><id>").append(d[0]).append("</id><name>").append(xml(d[1]))
              .append("</name><terminalName>").append(d[2]).append("</terminalName><lat>").append(d[3])
              .append("</lat><long>").append(d[4]).append("</long><installed>true</installed><locked>false</locked>")
              .append("<temporary>false</temporary><nbBikes>").append(bikes).append("</nbBikes><nbEmptyDocks>")
              .append(docks - bikes).append("</nbEmptyDocks><nbDocks>").append(docks).append("</nbDocks></station>\n");
        }
        return sb.append("</stations>\n").toString();
    }

    /**
     * TrackerNet PredictionDetailed: the next four trains each way at the station, from the line's headway and the
     * clock. A station the line doesn't serve gets no platforms.
     */
    static String predictions(String lineCode, String stationCode, long now) throws IOException
    {
        String name = stationCode;
        for (String[] s : rows("tube_stations.txt"))
            if (s[0].equals(stationCode))
                name = s[1];
        String[] line = null;
        for (String[] l : rows("tube_lines.txt"))
            if (l[0].equals(lineCode))
                line = l;
        String time = new SimpleDateFormat("HH:mm:ss").format(new Date(now));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ROOT><WhenCreated>" + time
                + "</WhenCreated><Line>" + xml(lineCode) + "</Line><LineName>" + (line == null ? "" : line[1])
                + "</LineName>\n<S Code=\"" + xml(stationCode) + "\" N=\"" + xml(name) + "\" CurTime=\"" + time + "\">\n");
        if (line != null && Arrays.asList(line[3].split(",")).contains(stationCode))
        {
            int headway = Integer.parseInt(line[2]);
            long nowSeconds = now / 1000;
            int num = 0;
            for (String platform : line[4].split(";"))
            {
                String[] p = platform.split(":");
                sb.append("<P N=\"").append(xml(p[0])).append("\" Num=\"").append(++num).append("\">\n");
                long first = headway - Math.floorMod(nowSeconds + (stationCode + p[0]).hashCode(), headway);
                // Gives four trains per platform, each a whole headway apart, where TrackerNet
                // lists only the trains it is tracking.
                for (int k = 0; k < 4; k++)
                {
                    long seconds = first + (long) k * headway;
                    // Each train carries only SecondsTo, TimeTo and Destination, while
                    // TrackerNet's T elements carry more, such as LCID, SetNo and TripNo.
                    sb.append("<T SecondsTo=\"").append(seconds).append("\" TimeTo=\"")
                      .append(String.format("%d:%02d", seconds / 60, seconds % 60)).append("\" Destination=\"")
                      .append(xml(p[1])).append("\" />\n");
                }
                sb.append("</P>\n");
            }
        }
        return sb.append("</S></ROOT>\n").toString();
    }
}
