/*
 * Reacts to now-playing broadcasts from music players. It reads the artist, album and title
 * extras, fills in a missing album and a genre from the device's media library, and saves the
 * result as the last played song. onReceive drives the flow: it drops null actions, the initial
 * sticky broadcast and events with neither artist nor title, then calls queryGenreAndAlbum. That
 * method finds the track in MediaStore and passes its file path to readGenreFromFile, which reads
 * the genre tag and turns numeric tags into names through resolveGenreName and genreNameFromId. An
 * unchanged song is ignored; a changed one is written to PreferenceStore and announced with a
 * LAST_PLAYED_SONG_CHANGED broadcast.
 */
package com.dalviren.bassbooster

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaMetadataRetriever
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import com.dalviren.bassbooster.audiofx.PreferenceStore
import java.util.Date

class CurrentMusicReceiver : BroadcastReceiver() {

    companion object {
        /**
         * The column order here fixes the cursor indexes read in queryGenreAndAlbum, so inserting
         * or reordering entries changes which columns are read as the album and the file path.
         */
        private val MUSIC_PROJECTION = arrayOf(
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DATA
        )
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        AppUtils.logDebug("CurrentMusicReceiver", "Received action: $action")

        if (action == null) {
            return
        }

        // A sticky broadcast replays the last now-playing event when the receiver is registered,
        // and skipping it keeps an old song from being recorded as newly played.
        if (isInitialStickyBroadcast) {
            AppUtils.logDebug("CurrentMusicReceiver", "Ignoring initial sticky broadcast.")
            return
        }

        // Extract the artist and album from the intent, if available
        val artistRaw = if (intent.hasExtra("artist")) intent.getStringExtra("artist") else null
        // The album is optional; when it is absent or blank, the album found in MediaStore is used
        // instead.
        val albumRaw = if (intent.hasExtra("album")) intent.getStringExtra("album") else null

        // Try the "track" key first, then fall back to "title"
        var titleRaw: String? = null
        if (intent.hasExtra("track")) titleRaw = intent.getStringExtra("track")
        // A blank track also falls through to title, so track "" with title "Song" gives "Song";
        // if neither key exists, titleRaw stays null.
        if ((titleRaw == null || titleRaw.isBlank()) && intent.hasExtra("title")) {
            titleRaw = intent.getStringExtra("title")
        }

        AppUtils.logDebug("CurrentMusicReceiver", "Received music: $artistRaw - $titleRaw")

        // At least one of artist or title must be non-blank, because an event with only an album
        // has nothing to match or store.
        if (artistRaw.isNullOrBlank() && titleRaw.isNullOrBlank()) {
            return
        }

        // Query genre and fallback album
        val (genre, queriedAlbum) = queryGenreAndAlbum(artistRaw, titleRaw, context)
        
        // Use provided album, or fallback to queried album
        val album = if (!albumRaw.isNullOrBlank()) albumRaw else queriedAlbum

        val prefs = PreferenceStore(context)
        // An event counts as a duplicate only when all four fields, nulls included, equal the
        // stored ones, so the same song with a newly found genre is stored again.
        if (prefs.lastPlayedTitle == titleRaw &&
            prefs.lastPlayedAlbum == album &&
            prefs.lastPlayedArtist == artistRaw &&
            prefs.lastPlayedGenre == genre
        ) {
            AppUtils.logDebug("CurrentMusicReceiver", "Ignore duplicate CurrentMusic event")
            return
        }
        // Title and artist are stored exactly as received, so a null or blank value replaces the
        // previous one, while the stored album may come from the library instead of the event.
        prefs.setLastPlayedTitle(titleRaw)
        prefs.setLastPlayedAlbum(album)
        prefs.setLastPlayedArtist(artistRaw)
        prefs.setLastPlayedGenre(genre)
        // Date().time is the current time in milliseconds since the epoch.
        prefs.setLastPlayedTime(Date().time)
        context.sendBroadcast(Intent("com.dalviren.bassbooster.LAST_PLAYED_SONG_CHANGED"))
    }

    /**
     * Returns the genre first and the album second. Both stay null when storage permission is
     * missing, when artist or title is blank, or when the query yields no cursor or no rows.
     */
    private fun queryGenreAndAlbum(artist: String?, title: String?, context: Context): Pair<String?, String?> {
        var genre: String? = null
        var album: String? = null
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            AppUtils.logDebug("CurrentMusicReceiver", "Can't receive music info, no permission to read external storage.")
        } else {
            // The selection needs an exact artist and an exact title, so an event with only one of
            // them skips the lookup.
            if (!artist.isNullOrBlank() && !title.isNullOrBlank()) {
                val args = arrayOf(artist, title)
                // Artist and title are bound through the ? placeholders, IS_MUSIC != 0 limits
                // results to files the library marks as music, and use closes the cursor after
                // reading.
                context.contentResolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MUSIC_PROJECTION,
                    "${MediaStore.Audio.Media.IS_MUSIC} != 0 AND ${MediaStore.Audio.Media.ARTIST} = ? AND ${MediaStore.Audio.Media.TITLE} = ?",
                    args,
                    null
                )?.use {
                    // On an empty cursor, moveToFirst returns false, and that is how a missing
                    // track is detected.
                    if (it.moveToFirst()) {
                        // When there are several matches, only the first row in the provider's
                        // default order is used.
                        if (it.count > 1) {
                            AppUtils.logDebug("CurrentMusicReceiver", "More than 1 track corresponding to $artist - $title was found.")
                        }
                        
                        // Columns follow MUSIC_PROJECTION: 3 = album, 4 = file path
                        val path = it.getString(4)
                        album = it.getString(3)
                        
                        // The genre comes from the file's own tags, not from MediaStore, so the
                        // file must be readable for a genre to be found.
                        genre = readGenreFromFile(path)
                        AppUtils.logDebug("CurrentMusicReceiver", "Genre: $genre  |  Music: $artist - $title")
                    } else {
                        AppUtils.logDebug("CurrentMusicReceiver", "No track corresponding to $artist - $title was found.")
                    }
                }
            }
        }
        return Pair(genre, album)
    }

    /**
     * Any exception while opening or reading the file is logged and leaves genreStr null. The
     * retriever is released in finally on both paths, and the raw tag then goes through
     * resolveGenreName.
     */
    private fun readGenreFromFile(path: String?): String? {
        val mediaMetadataRetriever = MediaMetadataRetriever()
        var genreStr: String? = null
        try {
            mediaMetadataRetriever.setDataSource(path)
            genreStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)
        } catch (ex: Exception) {
            AppUtils.logError("CurrentMusicReceiver", "Couldn't retrieve data from $path", ex)
        } finally {
            mediaMetadataRetriever.release()
        }
        return resolveGenreName(genreStr)
    }

    // Genres stored as a numeric ID3v1 index are mapped to their name
    private fun resolveGenreName(genre: String?): String? {
        // Trimming is used only for parsing. For example, " 17 " maps to "Rock", "200" has no name
        // and is returned as the original untrimmed string, and non-numeric tags such as "Jazz"
        // pass through unchanged.
        if (genre != null) {
            val trimmed = genre.trim()
            val numeric = trimmed.toIntOrNull()
            if (numeric != null) {
                val genreFromId = genreNameFromId(numeric)
                return genreFromId ?: genre
            }
        }
        return genre
    }

    /**
     * Looks up an index from 0 to 147. A null id, a negative number or anything above 147 gives
     * null, which resolveGenreName treats as having no name.
     */
    private fun genreNameFromId(id: Int?): String? {
        if (id == null) {
            return null
        }
        return when (id) {
            0 -> "Blues"
            1 -> "Classic Rock"
            2 -> "Country"
            3 -> "Dance"
            4 -> "Disco"
            5 -> "Funk"
            6 -> "Grunge"
            7 -> "Hip-Hop"
            8 -> "Jazz"
            9 -> "Metal"
            10 -> "New Age"
            11 -> "Oldies"
            12 -> "Other"
            13 -> "Pop"
            14 -> "R&B"
            15 -> "Rap"
            16 -> "Reggae"
            17 -> "Rock"
            18 -> "Techno"
            19 -> "Industrial"
            20 -> "Alternative"
            21 -> "Ska"
            22 -> "Death Metal"
            23 -> "Pranks"
            24 -> "Soundtrack"
            25 -> "Euro-Techno"
            26 -> "Ambient"
            27 -> "Trip-Hop"
            28 -> "Vocal"
            29 -> "Jazz+Funk"
            30 -> "Fusion"
            31 -> "Trance"
            32 -> "Classical"
            33 -> "Instrumental"
            34 -> "Acid"
            35 -> "House"
            36 -> "Game"
            37 -> "Sound Clip"
            38 -> "Gospel"
            39 -> "Noise"
            40 -> "Alternative Rock"
            41 -> "Bass"
            42 -> "Soul"
            43 -> "Punk"
            44 -> "Space"
            45 -> "Meditative"
            46 -> "Instrumental Pop"
            47 -> "Instrumental Rock"
            48 -> "Ethnic"
            49 -> "Gothic"
            50 -> "Darkwave"
            51 -> "Techno-Industrial"
            52 -> "Electronic"
            53 -> "Pop-Folk"
            54 -> "Eurodance"
            55 -> "Dream"
            56 -> "Southern Rock"
            57 -> "Comedy"
            58 -> "Cult"
            59 -> "Gangsta"
            60 -> "Top 40"
            61 -> "Christian Rap"
            62 -> "Pop/Funk"
            63 -> "Jungle"
            64 -> "Native US"
            65 -> "Cabaret"
            66 -> "New Wave"
            67 -> "Psychadelic"
            68 -> "Rave"
            69 -> "Showtunes"
            70 -> "Trailer"
            71 -> "Lo-Fi"
            72 -> "Tribal"
            73 -> "Acid Punk"
            74 -> "Acid Jazz"
            75 -> "Polka"
            76 -> "Retro"
            77 -> "Musical"
            78 -> "Rock & Roll"
            79 -> "Hard Rock"
            80 -> "Folk"
            81 -> "Folk-Rock"
            82 -> "National Folk"
            83 -> "Swing"
            84 -> "Fast Fusion"
            85 -> "Bebob"
            86 -> "Latin"
            87 -> "Revival"
            88 -> "Celtic"
            89 -> "Bluegrass"
            90 -> "Avantgarde"
            91 -> "Gothic Rock"
            92 -> "Progressive Rock"
            93 -> "Psychedelic Rock"
            94 -> "Symphonic Rock"
            95 -> "Slow Rock"
            96 -> "Big Band"
            97 -> "Chorus"
            98 -> "Easy Listening"
            99 -> "Acoustic"
            100 -> "Humour"
            101 -> "Speech"
            102 -> "Chanson"
            103 -> "Opera"
            104 -> "Chamber Music"
            105 -> "Sonata"
            106 -> "Symphony"
            107 -> "Booty Bass"
            108 -> "Primus"
            109 -> "Porn Groove"
            110 -> "Satire"
            111 -> "Slow Jam"
            112 -> "Club"
            113 -> "Tango"
            114 -> "Samba"
            115 -> "Folklore"
            116 -> "Ballad"
            117 -> "Power Ballad"
            118 -> "Rhythmic Soul"
            119 -> "Freestyle"
            120 -> "Duet"
            121 -> "Punk Rock"
            122 -> "Drum Solo"
            123 -> "Acapella"
            124 -> "Euro-House"
            125 -> "Dance Hall"
            126 -> "Goa"
            127 -> "Drum & Bass"
            128 -> "Club - House"
            129 -> "Hardcore"
            130 -> "Terror"
            131 -> "Indie"
            132 -> "BritPop"
            133 -> "Negerpunk"
            134 -> "Polsk Punk"
            135 -> "Beat"
            136 -> "Christian Gangsta Rap"
            137 -> "Heavy Metal"
            138 -> "Black Metal"
            139 -> "Crossover"
            140 -> "Contemporary Christian"
            141 -> "Christian Rock"
            142 -> "Merengue"
            143 -> "Salsa"
            144 -> "Thrash Metal"
            145 -> "Anime"
            146 -> "JPop"
            147 -> "Synthpop"
            else -> null
        }
    }
}
