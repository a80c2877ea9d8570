/*
 * Looks for a newer Android build on the downloads page and exposes the outcome as Compose state.
 * check guards against repeated and overlapping runs, then fetches the page on the IO dispatcher
 * and passes it to availableAndroidUpdate. That function reads the embedded JSON config and picks
 * the highest valid build above the installed one. The result becomes notice, and also status when
 * a manual check asked for feedback. dismiss stores the offered build in shared preferences so
 * later automatic checks skip it.
 */
package com.brabenor.reading

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.IOException
import java.net.URI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import org.jsoup.Jsoup

internal class AndroidAppUpdate : ViewModel() {
    var notice by mutableStateOf<AndroidRelease?>(null)
        private set
    var status by mutableStateOf<UpdateText?>(null)
        private set

    private var checking = false
    private var startupChecked = false
    private var showResult = false
    private var dismissedBuild: Int? = null
    private var dismissals: SharedPreferences? = null

    fun check(context: Context, manual: Boolean) {
        // The dismissed build is stored, so a later start does not offer it again either.
        dismissals = context.getSharedPreferences("app-update", Context.MODE_PRIVATE).also {
            dismissedBuild = it.getInt("dismissedBuild", 0)
        }
        // Automatic checks run once per view model, while manual checks always go on past this
        // point.
        if (!manual && startupChecked) return
        if (!manual) startupChecked = true
        if (manual) {
            showResult = true
            status = UpdateText.CHECKING
        }
        // A manual check that arrives during a running one only sets showResult, so the running
        // check reports its outcome.
        if (checking) return
        if (!hasInternetNetwork(context)) {
            if (showResult) status = UpdateText.OFFLINE
            return
        }
        checking = true
        viewModelScope.launch {
            try {
                val release = withContext(Dispatchers.IO) {
                    availableAndroidUpdate(
                        BookSource.fetchAppDownloads(),
                        "preview",
                        "com.example.reading.preview",
                        31
                    )
                }
                // Status is cleared when a release is found, because notice then carries the
                // result.
                status = if (release == null && showResult) UpdateText.UP_TO_DATE else null
                // Manual checks offer even a dismissed build, while automatic ones skip the build
                // whose number was stored by dismiss.
                release?.takeIf { showResult || it.build != dismissedBuild }?.let { notice = it }
            } catch (_: IOException) {
                if (showResult) status = UpdateText.UNAVAILABLE
            } catch (_: JSONException) {
                if (showResult) status = UpdateText.UNAVAILABLE
            } finally {
                // Runs on every exit, so a failed or cancelled fetch does not block later checks.
                checking = false
            }
        }
    }

    fun dismiss() {
        dismissedBuild = notice?.build
        // Nothing is written when there is no notice, so the stored value stays as it was.
        dismissedBuild?.let { dismissals?.edit()?.putInt("dismissedBuild", it)?.apply() }
        notice = null
    }
}

/**
 * A language that is not a key of supportedLanguages falls back to "zh".
 */
internal fun androidDownloadPage(language: String) =
    "https://reading.example/${language.takeIf(supportedLanguages::containsKey) ?: "zh"}/apps/#platform-android"

/**
 * Throws IOException when the config script is absent, and JSONException when it lacks the
 * releases or android keys.
 */
internal fun availableAndroidUpdate(
    html: String,
    channel: String,
    applicationId: String,
    installedBuild: Int
) = (Jsoup.parse(html)
    .selectFirst("script#app-download-config[type=application/json]")
    ?: throw IOException("Missing app download configuration"))
    .data()
    .let(::JSONObject)
    .getJSONObject("releases")
    .getJSONArray("android")
    .let { releases ->
        var newest: AndroidRelease? = null
        var invalid = false
        for (index in 0 until releases.length()) {
            val release = releases.getJSONObject(index)
            // Entries for another channel, or naming another applicationId, are skipped without
            // counting as invalid.
            if (release.opt("channel") != channel) continue
            val packageName = release.opt("applicationId") as? String
            if (packageName != null && packageName != applicationId) continue
            val build = release.opt("versionCode") as? Int
            val version = release.opt("version") as? String
            val link = (release.opt("url") as? String)
                ?.let(::publicSiteUrl)
                ?.let(::publicFileUrl)
            // The version must start with a digit and be at most 40 characters long, and the link
            // must be an APK under the Android downloads path.
            if (
                packageName == null ||
                build == null ||
                build <= 0 ||
                version == null ||
                !version.matches(Regex("[0-9][A-Za-z0-9.+-]{0,39}")) ||
                release.opt("format") != "APK" ||
                link == null ||
                !link.isAndroidApk()
            ) {
                invalid = true
            } else if (build > installedBuild && build > (newest?.build ?: 0)) {
                newest = AndroidRelease(version, build)
            }
        }
        // Broken entries only cause an error when nothing newer qualified, so a good release still
        // gets offered.
        if (newest == null && invalid) throw IOException("Incomplete Android release metadata")
        newest
    }

/**
 * One file-name segment only, and rawPath keeps percent-escapes, so encoded characters fail the
 * match.
 */
private fun URI.isAndroidApk() =
    rawPath.matches(Regex("/downloads/apps/android/[a-zA-Z0-9._-]+\\.apk"))

internal fun hasInternetNetwork(context: Context): Boolean {
    // A missing service, no active network or no internet capability all give false.
    val manager = context.getSystemService(ConnectivityManager::class.java) ?: return false
    val capabilities = manager.getNetworkCapabilities(manager.activeNetwork)
    return capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
}
