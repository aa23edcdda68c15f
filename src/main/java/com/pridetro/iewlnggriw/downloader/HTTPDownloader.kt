/*
 * Declares a download contract returning Utils.Response, with timeout defaulting to 10000.
 */
package com.pridetro.iewlnggriw.downloader

import com.pridetro.iewlnggriw.utils.Utils

interface HTTPDownloader {
    fun download(urlStr: String, timeout: Int=10000): Utils.Response
}
