/*
 * Robolectric tests open the company, project and own-project map activities through the OpenMap
 * plugin and feed a GPS fix through the shadow location manager. They wait for markers built from
 * records put in the test backend, tap a marker for its detail sheet, and follow the sheet to the
 * next page. The CityGeocoder shadow replaces Geocoder, so reverse lookups return the city a test
 * chose and record the coordinates asked. Each test sets its backend records and city before
 * opening the map. Its fields are static and persist until changed, as does the User singleton
 * that the own-project maps read.
 */
package conn.worker.yi_qizhuang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import conn.worker.yi_qizhuang.activity.CompanyDetailActivity;
import conn.worker.yi_qizhuang.activity.CompleteCaseActivity;
import conn.worker.yi_qizhuang.activity.MainNewActivity;
import conn.worker.yi_qizhuang.activity.MapCompanyActivity;
import conn.worker.yi_qizhuang.activity.MapMyProjectActivity;
import conn.worker.yi_qizhuang.activity.MapProjectActivity;
import conn.worker.yi_qizhuang.activity.ProFileActivity;
import conn.worker.yi_qizhuang.module.ICompanyInfo;
import conn.worker.yi_qizhuang.module.IProjectInfo;
import conn.worker.yi_qizhuang.module.URLPathManager;
import conn.worker.yi_qizhuang.module.User;
import server.Backend;

/** The map screens from their plugin, markers from the server, detail sheets, next pages; the map icon. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapTest.CityGeocoder.class)
public class MapTest {

    /** The device's geocoder (Robolectric's is fed per instance; GeoCoder makes one per lookup). */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Both fields are volatile so values written by the test thread are seen by whatever
         * thread runs the lookup. Until city() is called, lookups find no address.
         */
        static volatile List<Address> answer = Arrays.asList();
        /**
         * This stays null until the first lookup, then holds the latest latitude and longitude
         * asked.
         */
        static volatile double[] asked;

        @Implementation
        protected static boolean isPresent() {
            // Reporting a geocoder as present lets code that checks for one go on to call
            // getFromLocation.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // maxResults is ignored: the same prepared list is returned for any point.
            asked = new double[]{latitude, longitude};
            return answer;
        }

        /**
         * The new answer replaces the old one for every later lookup, in this test and any test
         * after it.
         */
        static void city(String name) {
            Address address = new Address(Locale.SIMPLIFIED_CHINESE);
            address.setLocality(name);
            answer = Arrays.asList(address);
        }
    }

    /**
     * Arguments alternate key, value, as with MainScreenTest.map; an odd count throws.
     */
    private static Map<String, Object> rec(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * Only the main activity is needed as a host for plugin calls and the map icon.
     */
    private static Activity host() {
        return Robolectric.buildActivity(MainNewActivity.class).setup().get();
    }

    private static void fix(double latitude, double longitude) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        // simulateLocation hands the fix to the location listeners; idling 1600 ms lets the screen
        // centre and zoom and request its list.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        AppRun.idleFor(1600);
    }

    private static BaiduMap map(Activity screen) {
        // The MapView is taken to be the first child of the map frame.
        return ((MapView) ((ViewGroup) screen.findViewById(R.id.map_frame)).getChildAt(0)).getMap();
    }

    /** The marker shown for the record with this id, once the server's list is drawn. */
    private static Marker marker(final BaiduMap map, final String id) throws Exception {
        final Marker[] found = new Marker[1];
        AppRun.waitFor("marker " + id, () -> {
            for (Marker m : map.getMarkers()) {
                // a marker is on the map before its data is attached to it
                Serializable info = m.getExtraInfo() == null ? null : m.getExtraInfo().getSerializable("DATA");
                // Company markers are matched on company id and project markers on project id;
                // other data never matches.
                String mid = info instanceof ICompanyInfo ? ((ICompanyInfo) info).getCompanyId()
                        : info instanceof IProjectInfo ? ((IProjectInfo) info).getProjId() : null;
                // The marker must also have its view, since tap() clicks it.
                if (id.equals(mid) && m.getView() != null) {
                    found[0] = m;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Taps the marker; returns its sheet once the server's detail is in it. */
    private static Dialog tap(Marker marker, final String text) throws Exception {
        marker.getView().performClick();
        // The sheet opens on the click, but its detail arrives later, so the dialog is kept and
        // polled.
        final Dialog sheet = ShadowDialog.getLatestDialog();
        AppRun.waitFor("sheet with " + text, () -> AppRun.texts(sheet.getWindow().getDecorView()).contains(text));
        return sheet;
    }

    private static String loaded(Activity page) {
        return shadowOf(AppRun.web(page)).getLastLoadedUrl();
    }

    @Test
    public void nearbyCompaniesFromPluginToCompanyPage() throws Exception {
        Backend server = AppRun.server();
        // The company sits 0.01 degrees of latitude, about 1.1 km, north of the fix given below.
        server.put("company", rec("companyId", "mapc", "shortName", "近邻装饰工程", "companyName", "近邻装饰工程有限公司",
                "latitude", "45.76", "longitude", "126.63", "stage", "水电", "projectName", "江畔", "houseType", "三室",
                "decorationStyle", "北欧"));
        // This project belongs to the company, which gives the company's project count of 1.
        server.put("project", rec("projectId", "mapp", "companyId", "mapc", "latitude", "45.76", "longitude", "126.63"));
        AppRun.exec(host(), "OpenMap", "openCompanyMap", "[]");
        MapCompanyActivity screen = AppRun.next(MapCompanyActivity.class);
        fix(45.75, 126.63);
        Marker marker = marker(map(screen), "mapc");
        AppRun.shot(screen, "map-company");
        ICompanyInfo info = (ICompanyInfo) marker.getExtraInfo().getSerializable("DATA");
        // The six-character short name is cut to its first four characters plus "...", then the
        // project count follows in brackets.
        assertEquals("近邻装饰...(1工地)", info.getCompanyShortName() + "(" + info.getProjectNum() + "工地)");
        // about 1.1 km to the nearest company: the first scale above it is 2 km, zoom 14
        assertEquals(14f, map(screen).getMapStatus().zoom, 0f);

        Dialog sheet = tap(marker, "近邻装饰工程有限公司");
        assertTrue(AppRun.texts(sheet.getWindow().getDecorView()).contains("1个在建工地 快去围观吧！"));
        // The company part of the sheet opens the company's profile page, whose route ends with
        // its id.
        sheet.findViewById(R.id.company_info_container).performClick();
        CompanyDetailActivity page = AppRun.next(CompanyDetailActivity.class);
        assertTrue(loaded(page).endsWith("#/company/profile/mapc"));
    }

    @Test
    public void nearbyProjectsOfTheMapCentreCity() throws Exception {
        Backend server = AppRun.server();
        // Only the first project is in the city the geocoder will name, so at first only its
        // marker is expected.
        server.put("project", rec("projectId", "m19a", "city", "嘉兴市", "stage", "泥瓦", "projectName", "南湖花园",
                "latitude", "30.76", "longitude", "120.76", "decorationArea", "90", "houseType", "两室",
                "decorationStyle", "简约", "decorationBudget", "12"));
        server.put("project", rec("projectId", "m19b", "city", "湖州市", "latitude", "30.87", "longitude", "120.09"));
        CityGeocoder.city("嘉兴市");
        AppRun.exec(host(), "OpenMap", "openProjectMap", "[]");
        MapProjectActivity screen = AppRun.next(MapProjectActivity.class);
        fix(30.75, 120.75);
        Marker marker = marker(map(screen), "m19a");
        AppRun.shot(screen, "map-project");
        // The city lookup used the GPS fix itself, not the project coordinates.
        assertEquals(30.75, CityGeocoder.asked[0], 1e-6);
        assertEquals(120.75, CityGeocoder.asked[1], 1e-6);
        assertEquals(14f, map(screen).getMapStatus().zoom, 0f);

        // the detail request is answered with an error page: the sheet stays up, without the project
        server.answerNext("/map/project", "<html><body>502 Bad Gateway</body></html>");
        marker.getView().performClick();
        Dialog broken = ShadowDialog.getLatestDialog();
        // This gives about one second of real time, 40 rounds of 25 ms with the looper run each
        // round, for the failing detail request to come back.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            AppRun.idleFor(0);
        }
        assertTrue(broken.isShowing());
        assertFalse(AppRun.texts(broken.getWindow().getDecorView()).contains("南湖花园"));
        // The broken sheet is closed before the same marker is tapped again for a normal answer.
        broken.dismiss();
        AppRun.idleFor(10);

        Dialog sheet = tap(marker, "南湖花园");
        // The line is built from decorationArea 90 with "m2", houseType, decorationStyle and
        // decorationBudget 12 with its unit.
        assertTrue(AppRun.texts(sheet.getWindow().getDecorView()).contains("90m2 两室 简约 12万"));
        // showStatus is absent, so the project page opens, not a case.
        sheet.findViewById(R.id.project_info_container).performClick();
        ProFileActivity page = AppRun.next(ProFileActivity.class);
        assertTrue(loaded(page).endsWith("#/project/m19a"));

        // the person drags the map to another city: that city's projects replace the markers, the zoom stays
        CityGeocoder.city("湖州市");
        map(screen).animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(30.87, 120.09)));
        AppRun.idleFor(1600);
        marker(map(screen), "m19b");
        // After the city changes, the new city's marker replaces the earlier city's instead of
        // adding to it.
        assertEquals(1, map(screen).getMarkers().size());
        assertEquals(30.87, CityGeocoder.asked[0], 1e-6);
        assertEquals(14f, map(screen).getMapStatus().zoom, 0f);
    }

    @Test
    public void myProjectsZoomToTheNearestAndOpenTheCase() throws Exception {
        Backend server = AppRun.server();
        // The two projects lie 0.5 and 0.02 degrees of latitude north of the fix below, about 55
        // km and 2.2 km.
        server.put("project", rec("projectId", "m20far", "personId", "m20u", "city", "绍兴市", "stage", "竣工",
                "projectName", "远处", "latitude", "30.5", "longitude", "120.58"));
        server.put("project", rec("projectId", "m20near", "personId", "m20u", "city", "绍兴市", "stage", "水电",
                "projectName", "镜湖新城", "latitude", "30.02", "longitude", "120.58", "showStatus", "Y", "showId", "m20s",
                "photoListOssUrl", Arrays.asList("p1", "p2", "p3", "p4")));
        // The own-project map is for this person id; both projects carry it.
        User.getInstance().mUserEntity.setPersonId("m20u");
        User.getInstance().setLogin();
        CityGeocoder.city("绍兴市");
        AppRun.exec(host(), "OpenMap", "openMyProjectMap", "[]");
        MapMyProjectActivity screen = AppRun.next(MapMyProjectActivity.class);
        fix(30.0, 120.58);
        Marker near = marker(map(screen), "m20near");
        marker(map(screen), "m20far");
        // Both projects are drawn, the far one included, so this map keeps every project of the
        // person.
        assertEquals(2, map(screen).getMarkers().size());
        AppRun.shot(screen, "map-my-project");
        // nearest is 2.2 km away, a fifth of it is under 1 km: zoom 15 (the farthest would give 11)
        assertEquals(15f, map(screen).getMapStatus().zoom, 0f);

        Dialog sheet = tap(near, "镜湖新城");
        sheet.findViewById(R.id.project_info_container).performClick();
        CompleteCaseActivity page = AppRun.next(CompleteCaseActivity.class);
        assertTrue(loaded(page).endsWith("#/show/m20s"));
    }

    @Test
    public void markerSelectionAndTheSheetsNextPage() throws Exception {
        Backend server = AppRun.server();
        server.put("project", rec("projectId", "m21a", "personId", "m21u", "city", "台州市", "stage", "油漆",
                "projectName", "椒江一号", "latitude", "28.66", "longitude", "121.42", "showStatus", "N"));
        server.put("project", rec("projectId", "m21b", "personId", "m21u", "city", "台州市", "stage", "木工",
                "projectName", "黄岩二号", "latitude", "28.67", "longitude", "121.42"));
        User.getInstance().mUserEntity.setPersonId("m21u");
        User.getInstance().setLogin();
        CityGeocoder.city("台州市");
        AppRun.exec(host(), "OpenMap", "openMyProjectMap", "[]");
        MapMyProjectActivity screen = AppRun.next(MapMyProjectActivity.class);
        fix(28.65, 121.42);
        Marker a = marker(map(screen), "m21a");
        Marker b = marker(map(screen), "m21b");
        // Keep the icon shown before selection to compare against once the sheet is up.
        BitmapDescriptor plain = b.getIcon();

        // the tapped marker's own project fills the sheet; its icon is swapped while the sheet is up
        Dialog sheet = tap(b, "黄岩二号");
        assertNotSame(plain, b.getIcon());
        BitmapDescriptor selected = b.getIcon();
        sheet.dismiss();
        AppRun.idleFor(10);
        // Once the sheet is dismissed, the selected icon is replaced again.
        assertNotSame(selected, b.getIcon());

        // showStatus other than "Y" opens the project page
        sheet = tap(a, "椒江一号");
        sheet.findViewById(R.id.project_info_container).performClick();
        ProFileActivity page = AppRun.next(ProFileActivity.class);
        assertTrue(loaded(page).endsWith("#/project/m21a"));
    }

    @Test
    public void mapIconOnCompanyAndProjectLists() throws Exception {
        Activity main = host();
        String base = URLPathManager.getInstance().getComBasePath(main);
        // Only the reported page decides which map the icon opens: company list gives the company
        // map, project list gives the project map.
        AppRun.page(main, base + "company/list");
        main.findViewById(R.id.imb_map).performClick();
        assertNotNull(AppRun.next(MapCompanyActivity.class));
        AppRun.page(main, base + "project/list");
        main.findViewById(R.id.imb_map).performClick();
        assertNotNull(AppRun.next(MapProjectActivity.class));
    }
}
