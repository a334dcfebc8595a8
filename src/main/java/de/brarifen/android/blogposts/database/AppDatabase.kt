package de.brarifen.android.blogposts.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import de.brarifen.android.blogposts.model.Category
import de.brarifen.android.blogposts.model.Post

/**
 * The blog content of the app (database "blogcontent"): posts and categories, shared by the module
 * init and both Room managers.
 */
@Database(entities = [Post::class, Category::class], version = 1)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun postDao(): PostDao
    abstract fun categoryDao(): CategoryDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "blogcontent")
                .build().also { instance = it }
        }
    }
}
