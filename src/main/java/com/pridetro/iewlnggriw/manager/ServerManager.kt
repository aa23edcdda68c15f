/*
 * Keeps one shared, lazily created holder for the parsed server list. On creation it rebuilds the
 * list from server data already stored in MmkvManager. fetchServerData downloads a subscription
 * URL on a background dispatcher, then decodes and imports it on the main thread. That import
 * replaces the list, saves the raw data and picks a default server if none is chosen.
 */
package com.pridetro.iewlnggriw.manager

import com.pridetro.iewlnggriw.dto.ServerConfig
import com.pridetro.iewlnggriw.utils.AngConfigManager
import com.pridetro.iewlnggriw.utils.MmkvManager
import com.pridetro.iewlnggriw.utils.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ServerManager private constructor(){

    /**
     * Stays null until a batch import returns a non-null list.
     */
    var servers : MutableList<ServerConfig>? = null;

    init {
        val defaultServerData = MmkvManager.decodeServerData()
        val result = AngConfigManager.importBatchConfig(defaultServerData)
        if (result != null) {
            this.servers = result
        }
    }

    /// 订阅服务器
    fun fetchServerData(subscriptionUrl : String, completion : ((Boolean) -> Unit)){
        try {
            CoroutineScope(Dispatchers.Default).launch {
                val result = try {
                    Utils.getUrlContentWithCustomUserAgent(subscriptionUrl)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                launch(Dispatchers.Main) {
                    // A download exception leaves result null, so both that case and empty content
                    // report false.
                    if (!result?.content.isNullOrEmpty()) {
                        val serverData = Utils.decode(result!!.content)
                        val servers = AngConfigManager.importBatchConfig(serverData)
                        // The first imported server becomes the selection only when nothing is
                        // selected yet, so an existing user choice is kept.
                        if (!servers.isNullOrEmpty() && MmkvManager.decodeSelectServerConfig() == null) {
                            MmkvManager.encodeSelectServerConfig(servers.first())
                        }
                        // An empty but non-null list still replaces the servers and the stored
                        // data, and true is reported even when the import returned null.
                        if (servers != null) {
                            this@ServerManager.servers = servers
                            MmkvManager.encodeServerData(serverData)
                        }
                        completion(true)
                    } else {
                        completion(false)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            completion(false)
        }
    }

    companion object {
        private val TAG = ServerManager::class.simpleName;
        private var instance: ServerManager? = null

        @JvmStatic
        private fun getInstance(): ServerManager? {
            if (instance == null) {
                instance = ServerManager()
            }
            return instance
        }

        @JvmStatic
        fun shared(): ServerManager {
            // getInstance assigns the instance before returning it, so the non-null assertion
            // holds.
            return getInstance()!!
        }
    }
}
