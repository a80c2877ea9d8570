/*
 * Holds the localized labels of the music controls. Each constant carries its seven translations
 * and resolves one through inLanguage; MusicDock and MusicScreen use them as content descriptions
 * and click labels.
 */
package com.brabenor.reading

/** Labels of the music controls, seven texts each in the order zh, en, ja, ko, th, vi, id. */
enum class MusicText(
    private val zh: String,
    private val en: String,
    private val ja: String,
    private val ko: String,
    private val th: String,
    private val vi: String,
    private val id: String,
) {
    PLAY("播放", "Play", "再生", "재생", "เล่น", "Phát", "Putar"),
    PAUSE("暂停", "Pause", "一時停止", "일시정지", "หยุดชั่วคราว", "Tạm dừng", "Jeda"),
    PREVIOUS("上一首", "Previous track", "前の曲", "이전 곡", "เพลงก่อนหน้า", "Bài trước", "Lagu sebelumnya"),
    NEXT("下一首", "Next track", "次の曲", "다음 곡", "เพลงถัดไป", "Bài tiếp theo", "Lagu berikutnya"),
    EXPAND("展开播放栏", "Expand player", "プレーヤーを広げる", "플레이어 펼치기", "ขยายตัวเล่น", "Mở rộng trình phát", "Luaskan pemutar"),
    COLLAPSE("收起播放栏", "Collapse player", "プレーヤーをたたむ", "플레이어 접기", "ย่อตัวเล่น", "Thu gọn trình phát", "Ciutkan pemutar"),
    OPEN_PLAYER("打开播放器", "Open player", "プレーヤーを開く", "플레이어 열기", "เปิดตัวเล่น", "Mở trình phát", "Buka pemutar");

    /**
     * The lookup delegates to localized, so an unsupported code gets the zh text; "fr" gives "播放"
     * for PLAY.
     */
    fun inLanguage(language: String): String = localized(language, zh, en, ja, ko, th, vi, id)
}
