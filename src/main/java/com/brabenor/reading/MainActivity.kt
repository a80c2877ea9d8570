package com.brabenor.reading

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.core.splashscreen.installSplashScreen
import androidx.core.view.WindowCompat
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowInfoTracker

class MainActivity : ComponentActivity() {

    /**
     * These view models outlive configuration changes such as rotation or folding, so their state
     * survives activity recreation.
     */
    private val offlineCache: OfflineCache by viewModels()
    private val session: ReadingSession by viewModels()
    private val appUpdate: AndroidAppUpdate by viewModels()
    private val analytics: ReaderAnalytics by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        // 必须在 super.onCreate 之前安装：它接管启动时的窗口背景。
        installSplashScreen()
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        val prefs = getSharedPreferences("reading", Context.MODE_PRIVATE)
        val foldFlow = WindowInfoTracker.getOrCreate(this).windowLayoutInfo(this)

        setContent {
            // fold stays null until the first layout info arrives and on devices without a hinge;
            // only the first folding feature is kept.
            val fold by produceState<FoldingFeature?>(initialValue = null, foldFlow) {
                foldFlow.collect { info ->
                    value = info.displayFeatures.filterIsInstance<FoldingFeature>().firstOrNull()
                }
            }
            // loaded is null while the catalog loads; with no keys, loading runs once while this
            // composition lives.
            val loaded by produceState<Result<Catalog>?>(initialValue = null) {
                value = loadCatalog(this@MainActivity, prefs)
            }

            ProvideReaderAppearance(prefs) {
                // 深色时状态栏与导航栏使用浅色图标
                val applyBarAppearance = remember(this) {
                    { isDark: Boolean ->
                        val controller = WindowCompat.getInsetsController(window, window.decorView)
                        controller.isAppearanceLightStatusBars = !isDark
                        controller.isAppearanceLightNavigationBars = !isDark
                    }
                }
                ReadingApp(
                    loaded = loaded,
                    prefs = prefs,
                    fold = fold,
                    offlineCache = offlineCache,
                    session = session,
                    appUpdate = appUpdate,
                    analytics = analytics,
                    context = this@MainActivity,
                    applyBarAppearance = applyBarAppearance,
                )
            }
        }
    }
}
