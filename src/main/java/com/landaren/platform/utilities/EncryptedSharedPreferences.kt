/*
 * Wraps a private SharedPreferences file so string keys and values pass through
 * CryptoUtils.AESEncrypt on write and CryptoUtils.AESDecrypt on read. Reads go straight to the
 * inner instance. Writes go through the nested Editor, which encrypts each key and value before
 * handing them to the inner editor. Of the typed accessors, only getString and putString reach the
 * inner store.
 */
package com.landaren.platform.utilities

import android.content.Context
import android.content.SharedPreferences
import com.torvinor.support.base.utils.CryptoUtils

class EncryptedSharedPreferences private constructor(private val innerSP: SharedPreferences) : SharedPreferences {
    companion object {
        /**
         * Returns null only if getSharedPreferences does, so callers must handle the nullable
         * result.
         */
        fun create(applicationContext: Context, fileName: String): SharedPreferences? {
            return applicationContext.getSharedPreferences(fileName, Context.MODE_PRIVATE)?.let {
                EncryptedSharedPreferences(it)
            }
        }
    }

    override fun contains(key: String): Boolean {
        // The inner file is keyed by the encrypted form, so lookups match only if AESEncrypt turns
        // the same key into the same stored string every time.
        return innerSP.contains(CryptoUtils.AESEncrypt(key))
    }

    override fun getString(key: String, defValue: String?): String? {
        // Null is passed as the inner default so a missing entry can be told apart from a stored
        // one; both a missing entry and a null AESDecrypt result fall back to defValue.
        return innerSP.getString(CryptoUtils.AESEncrypt(key), null)?.let {
            CryptoUtils.AESDecrypt(it)
        } ?: defValue
    }

    override fun edit(): SharedPreferences.Editor {
        return Editor(innerSP.edit())
    }

    override fun getAll(): MutableMap<String, *>? {
        return null
    }

    override fun getBoolean(key: String, defValue: Boolean): Boolean {
        return false
    }

    override fun getFloat(key: String, defValue: Float): Float {
        return 0.0f
    }

    override fun getInt(key: String, defValue: Int): Int {
        return 0
    }

    override fun getLong(key: String, defValue: Long): Long {
        return 0
    }

    override fun getStringSet(key: String?, defValues: MutableSet<String>?): MutableSet<String>? {
        return null
    }

    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {

    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {

    }

    /**
     * Every write returns this wrapper, so chained calls also go through encryption.
     */
    internal class Editor(private val editor: SharedPreferences.Editor) : SharedPreferences.Editor {
        /**
         * Both key and value are encrypted, so the raw file holds only AESEncrypt output for
         * entries written here.
         */
        override fun putString(key: String, value: String?): SharedPreferences.Editor {
            this.editor.putString(CryptoUtils.AESEncrypt(key), CryptoUtils.AESEncrypt(value))
            return this
        }

        override fun remove(key: String): SharedPreferences.Editor {
            editor.remove(CryptoUtils.AESEncrypt(key))
            return this
        }

        override fun apply() {
            editor.apply()
        }

        override fun clear(): SharedPreferences.Editor {
            // Clears the whole inner file, including any entries not written through this wrapper.
            editor.clear()
            return this
        }

        override fun putStringSet(key: String, values: MutableSet<String>?): SharedPreferences.Editor {
            return this
        }

        override fun putInt(key: String, value: Int): SharedPreferences.Editor {
            return this
        }

        override fun putLong(key: String, value: Long): SharedPreferences.Editor {
            return this
        }

        override fun putFloat(key: String, value: Float): SharedPreferences.Editor {
            return this
        }

        override fun putBoolean(key: String, value: Boolean): SharedPreferences.Editor {
            return this
        }

        override fun commit(): Boolean {
            // Writes synchronously and reports success, unlike apply, which queues the write and
            // returns at once.
            return editor.commit()
        }
    }
}
