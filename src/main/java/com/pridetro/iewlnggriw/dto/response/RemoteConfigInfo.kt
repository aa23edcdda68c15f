/*
 * Data holder for remotely supplied settings: version and update prompt text, two APK URLs,
 * several page URLs and network addresses.
 */
package com.pridetro.iewlnggriw.dto.response

data class RemoteConfigInfo(
    var version: String,
    val update_title: String,
    val update_content: String,
    val is_update: String,
    val apk_url_1: String,
    val apk_url_2: String,
    val register_url: String,
    val rest_passwore_url: String,
    val home_page_url: String,
    val subscription_url: String,
    val api_ip: String,
    val base_url: String?,
    val base_ip: String?,
    val subscribe_url: String?,
    val email: String?,
    val home_page_url2: String?,
    val home_page_url3: String?
)
