package com.sysalor.googlepay.data.disk.db

import android.content.Context
import ads.loader.AdChannelLoader
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Database for collect billing subscription related resource.
 */
abstract class SubscriptionDatabase: RoomDatabase() {

  abstract val subscriptionDao: AdChannelLoader

  companion object {

    // Singleton prevents multiple instances of database opening at the same time.
    @Volatile
    private var INSTANCE: SubscriptionDatabase? = null

    private const val DATABASE_NAME = "subscriptions-db"

    fun getDatabase(context: Context): SubscriptionDatabase {
      // Double-checked locking: the unlocked read covers the common case, and the second null
      // check inside the lock makes racing callers share one instance.
      return INSTANCE ?: synchronized(this) {
        val instance = INSTANCE
            ?: buildDatabase(context.applicationContext).also { INSTANCE = it }
        instance
      }
    }

    // Builds the Room database on the application context.
    private fun buildDatabase(context: Context): SubscriptionDatabase {
      // Built on the application context, so the singleton holds no Activity.
      return Room.databaseBuilder(context, SubscriptionDatabase::class.java, DATABASE_NAME)
          .fallbackToDestructiveMigration()
          .build()
    }
  }
}
