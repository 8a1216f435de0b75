/*
 * Tests the UserLocation service with Geocoder replaced by shadow classes: OxfordCircusGeocoder
 * resolves only Oxford Circus, and OfflineGeocoder always throws IOException. It checks that setup
 * leaves the service connected and that the binder returns the same instance. getLocation serves
 * whatever last known fix is current. addresses() shows a toast only when an address is found.
 * onConnectionFailed shows a toast only when the result has no resolution.
 */
package com.myapplication.londontravelapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.PendingIntent;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.common.ConnectionResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UserLocationTest
{
    /** A geocoder that knows one place: Oxford Circus. */
    @Implements(Geocoder.class)
    public static class OxfordCircusGeocoder
    {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max)
        {
            // Any point more than 0.001 degrees from Oxford Circus in either axis gets an empty
            // list.
            if (Math.abs(lat - TestSupport.LAT) > 0.001 || Math.abs(lng - TestSupport.LNG) > 0.001)
                return Collections.emptyList();
            Address a = new Address(Locale.UK);
            a.setPostalCode("W1B 3AG");
            a.setLocality("London");
            a.setCountryName("United Kingdom");
            return Collections.singletonList(a);
        }
    }

    @Test
    @Config(shadows = OxfordCircusGeocoder.class)
    public void theBoundServiceServesTheFixAndToastsItsAddressWhenOneIsFound()
    {
        TestSupport.setLocation(TestSupport.LAT, TestSupport.LNG);
        UserLocation service = Robolectric.setupService(UserLocation.class);
        // setupService runs onCreate, which must leave the service connected.
        assertTrue(service.getConnectedVariable());
        UserLocation bound = ((UserLocation.LocalBinder) service.onBind(new Intent())).getService();
        assertSame(service, bound);
        assertEquals(TestSupport.LAT, bound.getLocation().getLat(), 1e-5);

        bound.addresses();
        // The toast joins postcode, locality and country with "-".
        assertEquals("W1B 3AG-London-United Kingdom", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // 51.0, 0.0 lies outside the geocoder's box, so no address is found and no toast appears.
        TestSupport.setLocation(51.0, 0.0);
        bound.addresses();
        assertNull(ShadowToast.getLatestToast());
    }

    /** A geocoder whose backend can't be reached. */
    @Implements(Geocoder.class)
    public static class OfflineGeocoder
    {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) throws IOException
        {
            // Every lookup fails, as when the geocoding backend is unreachable.
            throw new IOException("Service not Available");
        }
    }

    @Test
    @Config(shadows = OfflineGeocoder.class)
    public void withNoFixThereIsNoAddressAndWithNoGeocoderTheFixIsStillServed()
    {
        UserLocation service = Robolectric.setupService(UserLocation.class);
        // No fix has been set in this test, so addresses() shows no toast.
        service.addresses();
        assertNull(ShadowToast.getLatestToast());

        TestSupport.setLocation(TestSupport.LAT, TestSupport.LNG);
        // A fix set after setup is still served, so getLocation reads the provider at call time
        // and does not need the geocoder.
        assertEquals(TestSupport.LNG, service.getLocation().getLong(), 1e-5);
    }

    @Test
    public void aFailedConnectionWithNoResolutionIsToldToTheUser()
    {
        UserLocation service = Robolectric.setupService(UserLocation.class);
        PendingIntent resolution = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(),
                PendingIntent.FLAG_IMMUTABLE);
        // When the result carries a resolution, the user is not told, but the service still ends
        // up disconnected.
        service.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING, resolution));
        assertNull(ShadowToast.getLatestToast());
        assertFalse(service.getConnectedVariable());

        service.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING, null));
        // Only a result with no resolution produces this toast.
        assertEquals("Connection Failed - No Error Found.\nPlease try again", ShadowToast.getTextOfLatestToast());
        assertFalse(service.getConnectedVariable());
    }
}
