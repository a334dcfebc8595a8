package de.brarifen

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.IInterface
import android.os.Looper
import android.view.Gravity
import android.widget.TextView
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.StreetViewPanoramaOptions
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.internal.IMapViewDelegate
import com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate
import com.google.android.gms.maps.internal.IStreetViewPanoramaFragmentDelegate
import com.google.android.gms.maps.internal.IStreetViewPanoramaViewDelegate
import com.google.android.gms.maps.internal.zzf
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.StreetViewPanoramaCamera
import com.google.android.gms.maps.model.StreetViewPanoramaLocation
import com.google.android.gms.maps.model.StreetViewPanoramaOrientation
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import kotlin.math.cos
import kotlin.math.log2
import kotlin.math.min
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter

/**
 * Play services' map renderer and Street View, which the maps library loads from Play services (the
 * host lacks it, so each map showed only the library's notice). Use with `@Config(shadows = [ShadowMaps::class])`.
 * The library's own MapView, StreetViewPanoramaView and its fragment, and so maps-compose, get
 * delegates that draw a plain surface and keep what the app gives them: a map its camera, markers,
 * circles and the listeners the app sets ([HostMap]); a panorama its position and camera ([HostPanorama]).
 * The delegates' interfaces are the library's (play-services-maps 19.2.0); a few of their methods
 * have obfuscated names, named below by the public method that calls them.
 */
@Implements(className = "com.google.android.gms.maps.internal.zzcc")
object ShadowMaps {
    /** The maps and panoramas made, until their view is destroyed. */
    val maps = mutableListOf<HostMap>()
    val panoramas = mutableListOf<HostPanorama>()

    /** The maps on screen, the last made first. */
    fun shown() = maps.filter { it.view.isShown }.reversed()

    @JvmStatic
    @Resetter
    fun reset() { maps.clear(); panoramas.clear() }

    /** The renderer's entry: makes the map view's and the Street View view's and fragment's delegates, and the camera update and icon factories. */
    @JvmStatic
    @Implementation
    fun zza(context: Context, renderer: MapsInitializer.Renderer?): zzf = proxy(zzf::class.java) { m, args ->
        val on by lazy { ObjectWrapper.unwrap(args[0] as IObjectWrapper) as Context }
        when (m.returnType) {
            IMapViewDelegate::class.java -> host(m.returnType) { HostMap(on, args[1] as GoogleMapOptions?).also { maps += it } }
            IStreetViewPanoramaViewDelegate::class.java, IStreetViewPanoramaFragmentDelegate::class.java ->
                host(m.returnType) { HostPanorama(on, args.getOrNull(1) as StreetViewPanoramaOptions?).also { panoramas += it } }
            // Camera updates and icons: each call is kept as what was asked for
            else -> if (IInterface::class.java.isAssignableFrom(m.returnType)) proxy(m.returnType) { f, a -> ObjectWrapper.wrap(f.name to a) } else null
        }
    }

    /** A view's or fragment's delegate: its surface, and its map or panorama ([make]) once asked for. */
    private fun host(type: Class<*>, make: () -> HostSurface): Any {
        val target by lazy(make)
        return proxy(type) { m, args ->
            when (m.name) {
                "getView", "onCreateView" -> ObjectWrapper.wrap(target.view)
                "getMapAsync", "getStreetViewPanoramaAsync" -> post { call(m.parameterTypes[0], args[0]!!, target.delegate) }
                "onDestroy" -> { maps.removeIf { it === target }; panoramas.removeIf { it === target } }
                else -> null
            }
        }
    }
}

/** What a map or panorama has in common: a plain surface (with [label]) in place of the rendering, and its delegate. */
abstract class HostSurface(context: Context, color: Int, label: String) {
    val view = TextView(context).apply { setBackgroundColor(color); gravity = Gravity.CENTER; text = label }
    abstract val delegate: Any
    protected val listeners = mutableMapOf<String, Pair<Class<*>, Any>>()

    /** Calls the listener that the app set through [setter] with [args], as the device does. */
    protected fun fire(setter: String, vararg args: Any?): Any? = listeners[setter]?.let { (type, listener) -> call(type, listener, *args) }

    protected fun keepListener(m: Method, args: Array<Any?>) {
        if (args[0] == null) listeners.remove(m.name) else listeners[m.name] = m.parameterTypes[0] to args[0]!!
    }
}

/** A map: the camera, the markers and circles the app added, and the listeners it set. */
class HostMap(context: Context, options: GoogleMapOptions?) : HostSurface(context, Color.rgb(170, 211, 223), "") {
    var camera: CameraPosition = options?.camera ?: CameraPosition.fromLatLngZoom(LatLng(0.0, 0.0), 0f)
    val markers = mutableListOf<Shape>()
    val circles = mutableListOf<Shape>()

    /**
     * Calls not handled here, such as those behind getUiSettings or getProjection, get the return
     * type's default from proxy: a delegate whose calls do nothing, or false, 0 or null, where the
     * library's map acts on them.
     */
    override val delegate: IGoogleMapDelegate = proxy(IGoogleMapDelegate::class.java) { m, args ->
        when (m.name) {
            "addMarker" -> (args[0] as MarkerOptions).let { Shape(markers, m.returnType, MARKER, "Position" to it.position, "Title" to it.title, "Snippet" to it.snippet).delegate }
            "addCircle" -> (args[0] as CircleOptions).let { Shape(circles, m.returnType, CIRCLE, "Center" to it.center, "Radius" to it.radius).delegate }
            "clear" -> { markers.clear(); circles.clear() }
            "getCameraPosition" -> camera
            "moveCamera", "animateCamera", "animateCameraWithCallback", "animateCameraWithDurationAndCallback" ->
                move(ObjectWrapper.unwrap(args[0] as IObjectWrapper)) { // then CancelableCallback.onFinish
                    if (args.size > 1) args.last()?.let { m.parameterTypes.last().getMethod("zzc").invoke(it) }
                }
            "setOnMapLoadedCallback" -> args[0]?.let { post { call(m.parameterTypes[0], it) } }
            else -> if (m.name.startsWith("setOn") || m.name == "setInfoWindowAdapter") keepListener(m, args) else null
        }
    }

    /** A tap on the map at [at]. */
    fun click(at: LatLng) = fire("setOnMapClickListener", at)

    /** A long press on the map at [at]. */
    fun longClick(at: LatLng) = fire("setOnMapLongClickListener", at)

    /**
     * A marker click here calls only the app's listener; when it returns false nothing else
     * happens, where the library's map centers the camera on the marker and opens its info window.
     */
    fun marker(title: String) = markers.firstOrNull { it["Title"] == title }

    /** A tap on the marker (the first with [title]). */
    fun clickMarker(title: String) = fire("setOnMarkerClickListener", marker(title)!!.delegate)

    /** A tap on the marker's info window. */
    fun clickInfoWindow(title: String) = fire("setOnInfoWindowClickListener", marker(title)!!.delegate)

    override fun toString() = "MAP: " + markers.joinToString("; ") { "${it["Title"]} @ ${(it["Position"] as LatLng).text()}" } +
        " | CIRCLES: " + circles.joinToString("; ") { "${(it["Center"] as LatLng).text()} r ${it["Radius"]} m" } +
        " | CAMERA: ${camera.target.text()} zoom ${camera.zoom}"

    /** The camera after [update] (a camera update that the app asked CameraUpdateFactory for), then the camera listeners. */
    private fun move(update: Any?, then: () -> Unit) {
        val (name, args) = update as Pair<*, *>
        args as Array<*>
        // Only newCameraPosition and newLatLngBounds move the camera, and other updates such as
        // newLatLngZoom or zoomTo leave it as it was, where the library moves to them; animations
        // also jump at once.
        camera = when (name) {
            "newCameraPosition" -> args[0] as CameraPosition
            "newLatLngBounds" -> fit(args[0] as LatLngBounds, args[1] as Int)
            else -> camera
        }
        post {
            fire("setOnCameraMoveStartedListener", 3) // REASON_DEVELOPER_ANIMATION
            fire("setOnCameraMoveListener")
            fire("setOnCameraIdleListener")
            then()
        }
    }

    /** The camera that shows [bounds] on the surface, [padding] pixels inside each edge (the world is 256 dp wide at zoom 0). */
    private fun fit(bounds: LatLngBounds, padding: Int): CameraPosition {
        val density = view.resources.displayMetrics.density
        val width = (view.width - 2 * padding).coerceAtLeast(1) / density
        val height = (view.height - 2 * padding).coerceAtLeast(1) / density
        val lngSpan = (bounds.northeast.longitude - bounds.southwest.longitude).let { if (it < 0) it + 360 else it }
        val latSpan = (bounds.northeast.latitude - bounds.southwest.latitude) / cos(Math.toRadians(bounds.center.latitude))
        val zoom = log2(min(width * 360 / (256 * lngSpan), height * 360 / (256 * latSpan))).toFloat()
        return CameraPosition.fromLatLngZoom(bounds.center, zoom.coerceIn(0f, 21f))
    }

    private companion object {
        // Marker's and Circle's calls to their delegate (IMarkerDelegate, ICircleDelegate)
        val MARKER = mapOf("zzj" to "getPosition", "zzw" to "setPosition", "zzA" to "setTitle", "zzy" to "setSnippet", "zzo" to "remove", "zzE" to "equals")
        val CIRCLE = mapOf("zzo" to "setCenter", "zzr" to "setRadius", "zzn" to "remove")
    }
}

/** A marker or circle on a map: the values that the library's Marker or Circle set, under their names. */
class Shape(private val list: MutableList<Shape>, type: Class<*>, calls: Map<String, String>, vararg initial: Pair<String, Any?>) {
    private val values = mutableMapOf(*initial)
    operator fun get(name: String) = values[name]

    /**
     * Calls not named in the marker's or circle's table answer the type's default, so other
     * getters give null or 0 rather than the value set, as the library would.
     */
    val delegate: Any = proxy(type) { m, args ->
        val call = calls[m.name] ?: return@proxy null
        when {
            call == "remove" -> list.remove(this)
            call == "equals" -> args[0] === delegate
            call.startsWith("get") -> values[call.removePrefix("get")]
            else -> values[call.removePrefix("set")] = args[0]
        }
    }

    init { list += this }
}

/** A Street View panorama: the position and camera it is given, and its listeners; a tap on its surface calls the click listener. */
class HostPanorama(context: Context, options: StreetViewPanoramaOptions?) : HostSurface(context, Color.rgb(128, 128, 128), "Street View") {
    var position: LatLng? = options?.position
    var camera = StreetViewPanoramaCamera(0f, 0f, 0f)

    override val delegate: IStreetViewPanoramaDelegate = proxy(IStreetViewPanoramaDelegate::class.java) { m, args ->
        when {
            // The radius and source of setPosition's overloads are not used, and the change
            // listener is told even where the library would find no panorama and report null.
            m.name.startsWith("setPosition") -> { position = args[0] as LatLng; post { fire("setOnStreetViewPanoramaChangeListener", location()) } }
            m.name == "getStreetViewPanoramaLocation" -> location()
            // The camera is set at once, and the duration is not used.
            m.name == "animateTo" -> { camera = args[0] as StreetViewPanoramaCamera; post { fire("setOnStreetViewPanoramaCameraChangeListener", camera) } }
            m.name.startsWith("setOn") -> keepListener(m, args)
            else -> null
        }
    }

    init { view.setOnClickListener { fire("setOnStreetViewPanoramaClickListener", StreetViewPanoramaOrientation(camera.tilt, camera.bearing)) } }

    /**
     * The location has no links and its panorama id is the position as text, where the library
     * gives Street View's own id and the neighbouring panoramas.
     */
    private fun location() = position?.let { StreetViewPanoramaLocation(arrayOf(), it, "${it.latitude},${it.longitude}") }

    override fun toString() = "STREETVIEW: " + (position?.text() ?: "none")
}

private fun LatLng.text() = "%.4f,%.4f".format(latitude, longitude)

private fun post(run: () -> Unit) = Handler(Looper.getMainLooper()).post(run)

/** Calls the one method of the library's callback interface [type] on [target]. */
private fun call(type: Class<*>, target: Any, vararg args: Any?): Any? = type.methods.single { it.name != "asBinder" }.invoke(target, *args)

/** An implementation of the library's delegate interface [type]: [handler] answers, the rest gets the type's default. */
private fun <T> proxy(type: Class<T>, handler: (Method, Array<Any?>) -> Any?): T =
    type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { self, m, a ->
        val args = a ?: arrayOf()
        when (m.name) {
            "equals" -> self === args[0]
            "hashCode" -> System.identityHashCode(self)
            "toString" -> type.simpleName
            "asBinder" -> null
            else -> handler(m, args).takeUnless { it == Unit } ?: when (m.returnType) {
                java.lang.Boolean.TYPE -> false
                Integer.TYPE -> 0
                java.lang.Float.TYPE -> 0f
                java.lang.Double.TYPE -> 0.0
                java.lang.Long.TYPE -> 0L
                else -> if (IInterface::class.java.isAssignableFrom(m.returnType)) proxy(m.returnType) { _, _ -> null } else null
            }
        }
    })
