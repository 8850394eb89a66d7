/*
 * Shows the stored audio apps in a RecyclerView and lets a tap pick which session the booster
 * service targets. The chosen session id lives in default SharedPreferences under
 * key_audio_session_id, where BassBoosterService can read it. Each bind compares a row's session
 * against it to choose the play or lock icon. A tap writes the new id, starts the service, then
 * rebinds only the rows for the old and new ids.
 */
package com.dalviren.bassbooster

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView

class AudioAppAdapter(audioApps: ArrayList<AudioApp>, private val context: Context) : RecyclerView.Adapter<AudioAppAdapter.AudioAppViewHolder>() {

    private var apps: ArrayList<AudioApp> = audioApps
    private val lockIcon: Drawable?
    private val playIcon: Drawable?
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    inner class AudioAppViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        // The !! make a layout that lacks any of these ids fail when the holder is built, not
        // later during binding.
        val nameView: TextView = v.findViewById<TextView>(ViewIds.view_audioapp_name)!!
        val iconView: ImageView = v.findViewById<ImageView>(ViewIds.view_audioapp_icon)!!
        val stateView: ImageView = v.findViewById<ImageView>(ViewIds.view_audioapp_state)!!
        val layout: RelativeLayout = v.findViewById<RelativeLayout>(ViewIds.layout_view_audioapp)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AudioAppViewHolder {
        // create a new view
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_audioapp, parent, false)
        return AudioAppViewHolder(v)
    }

    override fun onBindViewHolder(holder: AudioAppViewHolder, position: Int) {
        val app = apps[position]
        holder.nameView.text = app.label
        holder.layout.setOnClickListener {
            // The old id must be read before it is overwritten, so both the previous and the new
            // row can be redrawn. Example: stored 12, tap the row with 30, and the rows holding 12
            // or 30 rebind.
            val oldSession = prefs.getInt("key_audio_session_id", 0)
            prefs.edit().putInt("key_audio_session_id", app.sessionId).apply()
            val intent = Intent(context, BassBoosterService::class.java)
            ContextCompat.startForegroundService(context, intent)
            refreshMatchingSessions(app.sessionId, oldSession)
        }

        holder.iconView.setImageDrawable(app.icon)

        // An unset preference reads as 0, so then only an app whose session id is 0 counts as
        // selected.
        if (app.sessionId == prefs.getInt("key_audio_session_id", 0)) {
            holder.stateView.setImageDrawable(playIcon)
            holder.stateView.visibility = View.VISIBLE
        } else {
            holder.stateView.setImageDrawable(lockIcon)
            // INVISIBLE, not GONE, keeps the icon's space so the row layout does not shift.
            holder.stateView.visibility = if (app.active) View.VISIBLE else View.INVISIBLE
        }
    }

    override fun getItemCount(): Int {
        return apps.size
    }

    fun updateApps(_audioApps: ArrayList<AudioApp>) {
        // Swaps in the new list and redraws every row, since no per-item change is known.
        apps = _audioApps
        notifyDataSetChanged()
    }

    /**
     * Refreshes the rows whose session id matches either of the given ones.
     */
    private fun refreshMatchingSessions(sessionId1: Int, sessionId2: Int) {
        for (i in apps.indices) {
            AppUtils.logDebug("AudioAppAdapter", "${apps[i].packageName} : ${apps[i].sessionId} = $sessionId1 or $sessionId2 ?")
            if (apps[i].sessionId == sessionId1 || apps[i].sessionId == sessionId2) {
                notifyItemChanged(i)
            }
        }
    }

    init {
        lockIcon = ContextCompat.getDrawable(context, R.drawable.ic_lock_outline_white_24dp)
        playIcon = ContextCompat.getDrawable(context, R.drawable.ic_play_arrow_white_24dp)
    }
}
