package com.pridetro.iewlnggriw.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.pridetro.iewlnggriw.utils.MessageUtil
import com.pridetro.iewlnggriw.utils.SpeedtestUtil
import com.pridetro.iewlnggriw.utils.Utils
import go.Seq
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import libv2ray.Libv2ray
import java.util.concurrent.Executors

class V2RayTestService : Service() {
    /**
     * Ten threads cap how many measurements run at once; the pool is only built when the first
     * request arrives.
     */
    private val realTestScope by lazy { CoroutineScope(Executors.newFixedThreadPool(10).asCoroutineDispatcher()) }

    override fun onCreate() {
        super.onCreate()
        // The context goes to the Go runtime before the first libv2ray call in the next line.
        Seq.setContext(this)
        Libv2ray.initV2Env(Utils.userAssetPath(this))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // 7: measure a config, 72: cancel running measurements; results are sent to the UI as 71
        when (intent?.getIntExtra("key", 0)) {
            7 -> {
                val content = intent.getSerializableExtra("content") as Pair<String, String>
                realTestScope.launch {

                    // Up to three attempts, 500 ms apart, with no wait after the last. A positive
                    // result stops early. The third result is sent whatever it is, so each request
                    // yields exactly one 71 message, unless a 72 cancels it first.
                    for (times in 0 until 3 ) {
                        val result = SpeedtestUtil.realPing(content.second)
                        ensureActive()
                        if (result > 0 || times == 2) {
                            MessageUtil.sendMsg2UI(
                                this@V2RayTestService,
                                71,
                                Pair(content.first, result)
                            )
                            break
                        }
                        if (times < 2) delay(500)
                    }
                }
            }

            72 -> {
                // Cancels only the launched jobs, not the scope's own Job, so later 7 requests can
                // still launch.
                realTestScope.coroutineContext[Job]?.cancelChildren()
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A recreated service builds its own pool, so this one's threads end with it.
        realTestScope.cancel()
        (realTestScope.coroutineContext[CoroutineDispatcher] as ExecutorCoroutineDispatcher).close()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

}
