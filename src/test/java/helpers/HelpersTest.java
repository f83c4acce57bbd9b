/*
 * Exercises small helper classes as callers use them, each test building fresh objects on
 * Robolectric's application context. The assertions pin down what callers rely on: when
 * ContextHolder notifies listeners, how the permissions contract turns grants and intents into
 * maps, that ObservableCallback replies before telling its observer, how AbstractKey matches, and
 * how comparators and read-only maps behave. Only the PERMISSIONS array is shared, and its order
 * matters to the grant-result test.
 */
package helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import activity.result.PassThroughContract;
import activity.result.RequestMultiplePermissions;

import androidx.activity.result.ActivityResult;

import com.telleza.poland.mobile.auth.bank.prodma.StartedApp;

import comparison.NaturalOrder;

import context.holder.ContextHolder;
import context.holder.ContextListener;

import coroutine.context.AbstractElement;
import coroutine.context.AbstractKey;
import coroutine.context.ElementLookup;

import cordova.callback.ObservableCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import strategy.DefaultStrategy;

import support.collections.MapsKt;

import throwable.support.SuppressionSupport;

/** The helper packages as their callers call them. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * parseResult pairs grant results with this array by index, so CAMERA takes the first result
     * and READ_CONTACTS the second.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS};

    @Test
    public void contextHolderTellsListeners() {
        Context context = RuntimeEnvironment.getApplication();
        ContextHolder holder = new ContextHolder();
        List<Context> heard = new ArrayList<>();
        ContextListener listener = heard::add;
        holder.addListener(listener);
        // A listener added before any context is set is not called.
        assertTrue(heard.isEmpty());
        holder.setContext(context);
        assertEquals(Collections.singletonList(context), heard);
        // A holder that already has a context calls a listener as soon as it is added, so the
        // shared list grows to two.
        ContextHolder late = new ContextHolder();
        late.setContext(context);
        late.addListener(listener);
        assertEquals(2, heard.size());
        // After removal, setting the same context again reaches no listener and the count stays at
        // two.
        holder.removeListener(listener);
        holder.setContext(context);
        assertEquals(2, heard.size());
        holder.clearContext();
        assertNull(holder.getContext());
    }

    @Test
    public void passThroughContractHandsIntentOn() {
        PassThroughContract contract = new PassThroughContract();
        Intent intent = new Intent("x");
        // createIntent returns the given Intent itself, and parseResult wraps the code and data
        // unchanged.
        assertSame(intent, contract.createIntent(RuntimeEnvironment.getApplication(), intent));
        ActivityResult result = contract.parseResult(Activity.RESULT_OK, intent);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertSame(intent, result.getData());
    }

    @Test
    public void requestMultiplePermissionsRules() {
        Application context = RuntimeEnvironment.getApplication();
        RequestMultiplePermissions contract = new RequestMultiplePermissions();
        Intent request = contract.createIntent(context, PERMISSIONS);
        assertEquals("androidx.activity.result.contract.action.REQUEST_PERMISSIONS", request.getAction());
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS")));

        // An empty permission list gets an immediate empty map.
        assertTrue(((Map) contract.getSynchronousResult(context, new String[0]).getValue()).isEmpty());
        // With only CAMERA granted, asking for both gives null, meaning the request must be
        // launched; asking for CAMERA alone gives a ready map to true.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA);
        assertNull(contract.getSynchronousResult(context, PERMISSIONS));
        assertEquals(Collections.singletonMap(Manifest.permission.CAMERA, true),
                contract.getSynchronousResult(context, new String[]{Manifest.permission.CAMERA}).getValue());

        // Results pair with permissions by index: 0 is PackageManager.PERMISSION_GRANTED and -1 is
        // PERMISSION_DENIED, so CAMERA maps to true and READ_CONTACTS to false.
        request.putExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS", new int[]{0, -1});
        Map<String, Boolean> expected = new LinkedHashMap<>();
        expected.put(Manifest.permission.CAMERA, true);
        expected.put(Manifest.permission.READ_CONTACTS, false);
        assertEquals(expected, contract.parseResult(Activity.RESULT_OK, request));
        // A cancelled result, a null intent and an intent without extras each give an empty map.
        assertTrue(contract.parseResult(Activity.RESULT_CANCELED, request).isEmpty());
        assertTrue(contract.parseResult(Activity.RESULT_OK, null).isEmpty());
        assertTrue(contract.parseResult(Activity.RESULT_OK, new Intent()).isEmpty());
    }

    @Test
    public void observableCallbackRepliesThenTellsObserver() throws Exception {
        StartedApp app = StartedApp.start();
        StartedApp.Reply reply = new StartedApp.Reply(app.webView);
        ObservableCallback callback = new ObservableCallback(reply, 7);
        List<String> seen = new ArrayList<>();
        // The observer reads the reply text when it runs, so seeing the JSON proves that error
        // replied first; an argument other than the callback records wrong.
        callback.setObserver((observable, argument) -> seen.add(argument == callback ? reply.text() : "wrong"));
        callback.error(new JSONObject().put("e", 1));
        assertFalse(reply.ok());
        assertEquals(Collections.singletonList("{\"e\":1}"), seen);
        StartedApp.Reply second = new StartedApp.Reply(app.webView);
        new ObservableCallback(second, 8).success(new JSONObject().put("s", 2));
        assertEquals("{\"s\":2}", second.text());
    }

    @Test
    public void abstractKeyMatchesItselfAndFlattenedBase() {
        // key is built on base, and base on root.
        ElementLookup.Key2 root = new ElementLookup.Key2() { };
        AbstractKey base = new AbstractKey(root, element -> element) { };
        AbstractKey key = new AbstractKey(base, element -> element) { };
        // The test expects key to take over its base's base, so it matches itself and root but
        // neither base nor an unrelated Key2.
        assertTrue(key.isKeyOf(key));
        assertTrue(key.isKeyOf(root));
        assertFalse(key.isKeyOf(base));
        assertFalse(key.isKeyOf(new ElementLookup.Key2() { }));
        AbstractElement element = new AbstractElement(key) {
            @Override
            public ElementLookup.Element getElement(ElementLookup.Key2 lookup) {
                return null;
            }
        };
        assertSame(key, element.getKey());
        // With the identity function given to key, tryCast returns its element as the same object.
        assertSame(element, key.tryCast(element));
    }

    @Test
    public void naturalOrderAndReversed() {
        assertTrue(NaturalOrder.compareNatural("a", "b") < 0);
        Comparator order = NaturalOrder.naturalOrder();
        List<Integer> values = new ArrayList<>(Arrays.asList(3, 1, 2));
        values.sort(order);
        assertEquals(Arrays.asList(1, 2, 3), values);
        values.sort(order.reversed());
        assertEquals(Arrays.asList(3, 2, 1), values);
        // Reversing twice gives back the original instance, not a new wrapper.
        assertSame(order, order.reversed().reversed());
    }

    @Test
    public void mapsKtBuildsReadOnlyMaps() {
        assertTrue(MapsKt.toMap(Collections.emptyList()).isEmpty());
        assertEquals(Collections.singletonMap("a", 1), MapsKt.toMap(Collections.singletonList(new Pair<>("a", 1))));
        // Duplicate b keeps its first position but takes the later value 3, giving {b=3, a=2}.
        Map<String, Integer> several = MapsKt.toMap(Arrays.asList(new Pair<>("b", 1), new Pair<>("a", 2), new Pair<>("b", 3)));
        assertEquals("{b=3, a=2}", several.toString());
        assertEquals("{b=3, a=2}", MapsKt.copyToMap(several).toString());
        // A non-empty map comes back as is; an empty one is swapped for the shared emptyMap
        // instance.
        assertSame(several, MapsKt.optimizeReadOnlyMap(several));
        assertSame(MapsKt.emptyMap(), MapsKt.optimizeReadOnlyMap(new LinkedHashMap<>()));
    }

    @Test
    public void suppressionSupportAddsSuppressed() {
        // With no overrides the defaults apply: addSuppressed puts the second exception first in
        // the first's suppressed list, and createStrategy gives a DefaultStrategy.
        SuppressionSupport support = new SuppressionSupport() { };
        Exception exception = new Exception("main");
        Exception suppressed = new Exception("other");
        support.addSuppressed(exception, suppressed);
        assertSame(suppressed, exception.getSuppressed()[0]);
        assertTrue(support.createStrategy() instanceof DefaultStrategy);
    }
}
