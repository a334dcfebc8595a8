/*
 * Stores blog posts in a SQLite table and reads them back as observable lists or as a row count.
 * Writes go through one insert adapter that flattens each Post into thirteen bound parameters,
 * including its three Rendered parts and its category list. Reads reverse that mapping row by row.
 * The read methods return LiveData built by the database's invalidation tracker, so their queries
 * run again whenever the post table changes, including after insertAll. One Converters instance
 * serves both the write path and the read path, so categories are encoded and decoded by the same
 * object.
 */
package de.brarifen.android.blogposts.database;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteStatement;

import de.brarifen.android.blogposts.model.Post;
import de.brarifen.android.blogposts.model.embedded.Rendered;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements PostDao on top of a RoomDatabase, holding only the database, the insert adapter and
 * the converter as state.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PostDao_Impl implements PostDao {
  // Database whose connections run every statement here and whose invalidation tracker drives the
  // LiveData results.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every insertAll call. It pairs the INSERT
  // statement text with the binding of one Post.
  private final EntityInsertAdapter<Post> __insertAdapterOfPost;

  // Shared by the insert binding (listToString) and the three row readers (fromString), so a
  // category list written here is read back by the same converter.
  private final Converters __converters = new Converters();

  public PostDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // The SQL text and the bind order must agree: parameter N in bind fills the Nth column named
    // in createQuery. Adding a column means changing both, as well as the three readers below.
    this.__insertAdapterOfPost = new EntityInsertAdapter<Post>() {
      @Override
      protected String createQuery() {
        // OR REPLACE replaces a row that conflicts with an existing key instead of failing the
        // insert, so inserting the same post twice leaves one row holding the later values. The
        // table is written as Post here and as post in the queries; SQLite compares table names
        // without regard to case, so both name the same table.
        return "INSERT OR REPLACE INTO `Post` (`id`,`link`,`date`,`modified`,`slug`,`geo`,`lang`,`categories`,`featuredMediaID`,`image_url`,`title_rendered`,`content_rendered`,`excerpt_rendered`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SQLiteStatement statement, final Post entity) {
        // Each nullable value is bound as SQL NULL instead of going to bindLong or bindText. The
        // id is unboxed from Long, so without this check a post with no id would throw
        // NullPointerException.
        if (entity.id == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.id);
        }
        if (entity.getLink() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getLink());
        }
        if (entity.getDate() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getDate());
        }
        if (entity.getModified() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getModified());
        }
        if (entity.slug == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.slug);
        }
        if (entity.getGeo() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getGeo());
        }
        if (entity.getLang() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getLang());
        }
        // Categories are stored as one text column produced by the converter, and a null result
        // from it is stored as NULL.
        final String _tmp = __converters.listToString(entity.getCategories());
        if (_tmp == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, _tmp);
        }
        if (entity.getFeaturedMediaID() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getFeaturedMediaID());
        }
        if (entity.getImage_url() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getImage_url());
        }
        // Each Rendered part goes to its own column. A null Rendered and a Rendered whose text is
        // null both store NULL, so on read both come back as a null Rendered. For example, a title
        // whose text is "Hello" stores "Hello" in title_rendered, and a missing title stores NULL.
        final Rendered _tmpTitle = entity.title;
        if (_tmpTitle != null) {
          if (_tmpTitle.rendered == null) {
            statement.bindNull(11);
          } else {
            statement.bindText(11, _tmpTitle.rendered);
          }
        } else {
          statement.bindNull(11);
        }
        final Rendered _tmpContent = entity.getContent();
        if (_tmpContent != null) {
          if (_tmpContent.rendered == null) {
            statement.bindNull(12);
          } else {
            statement.bindText(12, _tmpContent.rendered);
          }
        } else {
          statement.bindNull(12);
        }
        final Rendered _tmpExcerpt = entity.getExcerpt();
        if (_tmpExcerpt != null) {
          if (_tmpExcerpt.rendered == null) {
            statement.bindNull(13);
          } else {
            statement.bindText(13, _tmpExcerpt.rendered);
          }
        } else {
          statement.bindNull(13);
        }
      }
    };
  }

  @Override
  public void insertAll(final List<Post> posts) {
    // Calling getClass on the list makes a null argument fail here with NullPointerException,
    // before any database work starts.
    posts.getClass();
    // Runs blocking on the calling thread with the flags read-only false and in-transaction true,
    // so the whole list is written inside one transaction. Afterwards the tracker invalidates
    // post, which re-runs the LiveData queries below.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfPost.insert(_connection, posts);
      return null;
    });
  }

  // Returns a LiveData that counts the rows again whenever the post table is invalidated.
  @Override
  public LiveData<Integer> count() {
    // The table-name array lists what the tracker watches; a query that also read another table
    // would need that table added here to refresh on its changes. The false argument runs the
    // query outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"post"}, false, (_connection) -> {
      final String _sql = "SELECT COUNT(*) FROM post";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        // COUNT(*) yields one row, so step succeeds. The null branches give a null Integer only if
        // no row or a NULL value comes back.
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            // The 64-bit count is narrowed to int, which keeps its exact value for counts up to
            // 2147483647.
            _tmp = (int) (_stmt.getLong(0));
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when reading a column throws.
        _stmt.close();
      }
    });
  }

  // Returns every post, read again in full each time the post table changes. An empty table gives
  // an empty list, not null.
  @Override
  public LiveData<List<Post>> getAllLiveData() {
    return __db.getInvalidationTracker().createLiveData(new String[] {"post"}, false, (_connection) -> {
      final String _sql = "SELECT * FROM post";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Columns are looked up by name, so the reader does not depend on the table's column order
        // under SELECT *. A missing column throws instead of reading the wrong data.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfLink = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "link");
        final int _columnIndexOfDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "date");
        final int _columnIndexOfModified = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "modified");
        final int _columnIndexOfSlug = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "slug");
        final int _columnIndexOfGeo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "geo");
        final int _columnIndexOfLang = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lang");
        final int _columnIndexOfCategories = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categories");
        final int _columnIndexOfFeaturedMediaID = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "featuredMediaID");
        final int _columnIndexOfImageUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_url");
        final int _columnIndexOfTitleRendered = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title_rendered");
        final int _columnIndexOfContentRendered = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_rendered");
        final int _columnIndexOfExcerptRendered = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "excerpt_rendered");
        final List<Post> _result = new ArrayList<Post>();
        // One Post is built per row, in the order SQLite returns the rows, since the query has no
        // ORDER BY.
        while (_stmt.step()) {
          final Rendered _tmpTitle;
          // The condition reduces to the title column not being NULL. A non-null column builds a
          // Rendered around its text; a NULL column leaves the title null instead of creating a
          // Rendered with null text.
          if (!(_stmt.isNull(_columnIndexOfTitleRendered) && _stmt.isNull(_columnIndexOfTitleRendered) && _stmt.isNull(_columnIndexOfTitleRendered))) {
            final String _tmpTitleRendered;
            if (_stmt.isNull(_columnIndexOfTitleRendered)) {
              _tmpTitleRendered = null;
            } else {
              _tmpTitleRendered = _stmt.getText(_columnIndexOfTitleRendered);
            }
            _tmpTitle = new Rendered(_tmpTitleRendered);
          } else {
            _tmpTitle = null;
          }
          final Rendered _tmpContent;
          // Content and excerpt follow the same rule as the title: a NULL column gives a null
          // part, and any text gives a Rendered holding it.
          if (!(_stmt.isNull(_columnIndexOfContentRendered) && _stmt.isNull(_columnIndexOfContentRendered) && _stmt.isNull(_columnIndexOfContentRendered))) {
            final String _tmpContentRendered;
            if (_stmt.isNull(_columnIndexOfContentRendered)) {
              _tmpContentRendered = null;
            } else {
              _tmpContentRendered = _stmt.getText(_columnIndexOfContentRendered);
            }
            _tmpContent = new Rendered(_tmpContentRendered);
          } else {
            _tmpContent = null;
          }
          final Rendered _tmpExcerpt;
          if (!(_stmt.isNull(_columnIndexOfExcerptRendered) && _stmt.isNull(_columnIndexOfExcerptRendered) && _stmt.isNull(_columnIndexOfExcerptRendered))) {
            final String _tmpExcerptRendered;
            if (_stmt.isNull(_columnIndexOfExcerptRendered)) {
              _tmpExcerptRendered = null;
            } else {
              _tmpExcerptRendered = _stmt.getText(_columnIndexOfExcerptRendered);
            }
            _tmpExcerpt = new Rendered(_tmpExcerptRendered);
          } else {
            _tmpExcerpt = null;
          }
          // Fields the class exposes directly (id, slug, title) are assigned directly, and the
          // rest go through setters. Each NULL column maps to null, not to zero or to an empty
          // default.
          final Post _item = new Post();
          if (_stmt.isNull(_columnIndexOfId)) {
            _item.id = null;
          } else {
            _item.id = _stmt.getLong(_columnIndexOfId);
          }
          _item.setLink(_stmt.isNull(_columnIndexOfLink) ? null : _stmt.getText(_columnIndexOfLink));
          _item.setDate(_stmt.isNull(_columnIndexOfDate) ? null : _stmt.getText(_columnIndexOfDate));
          _item.setModified(_stmt.isNull(_columnIndexOfModified) ? null : _stmt.getText(_columnIndexOfModified));
          if (_stmt.isNull(_columnIndexOfSlug)) {
            _item.slug = null;
          } else {
            _item.slug = _stmt.getText(_columnIndexOfSlug);
          }
          _item.setGeo(_stmt.isNull(_columnIndexOfGeo) ? null : _stmt.getText(_columnIndexOfGeo));
          _item.setLang(_stmt.isNull(_columnIndexOfLang) ? null : _stmt.getText(_columnIndexOfLang));
          // The raw text, or null for a NULL column, goes to the same converter used when binding,
          // which turns it back into the category list.
          final String _tmp = _stmt.isNull(_columnIndexOfCategories) ? null : _stmt.getText(_columnIndexOfCategories);
          _item.setCategories(__converters.fromString(_tmp));
          // The ternary's type is Long, so a NULL column yields null rather than 0, and a stored
          // number is boxed from getLong.
          _item.setFeaturedMediaID(_stmt.isNull(_columnIndexOfFeaturedMediaID) ? null : _stmt.getLong(_columnIndexOfFeaturedMediaID));
          _item.setImage_url(_stmt.isNull(_columnIndexOfImageUrl) ? null : _stmt.getText(_columnIndexOfImageUrl));
          _item.title = _tmpTitle;
          _item.setContent(_tmpContent);
          _item.setExcerpt(_tmpExcerpt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Uses the same row mapping as getAllLiveData, but returns only posts that have a geo value.
  @Override
  public LiveData<List<Post>> getAllWithPositionLiveData() {
    return __db.getInvalidationTracker().createLiveData(new String[] {"post"}, false, (_connection) -> {
      // Rows whose geo column is NULL are excluded, so every Post in this list has a non-null geo.
      final String _sql = "SELECT * FROM post WHERE geo IS NOT NULL";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // The column lookup and row mapping below repeat those in getAllLiveData; a change to how
        // a column is stored must be made in all three readers and in bind.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfLink = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "link");
        final int _columnIndexOfDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "date");
        final int _columnIndexOfModified = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "modified");
        final int _columnIndexOfSlug = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "slug");
        final int _columnIndexOfGeo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "geo");
        final int _columnIndexOfLang = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lang");
        final int _columnIndexOfCategories = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categories");
        final int _columnIndexOfFeaturedMediaID = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "featuredMediaID");
        final int _columnIndexOfImageUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_url");
        final int _columnIndexOfTitleRendered = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title_rendered");
        final int _columnIndexOfContentRendered = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_rendered");
        final int _columnIndexOfExcerptRendered = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "excerpt_rendered");
        final List<Post> _result = new ArrayList<Post>();
        while (_stmt.step()) {
          final Rendered _tmpTitle;
          if (!(_stmt.isNull(_columnIndexOfTitleRendered) && _stmt.isNull(_columnIndexOfTitleRendered) && _stmt.isNull(_columnIndexOfTitleRendered))) {
            final String _tmpTitleRendered;
            if (_stmt.isNull(_columnIndexOfTitleRendered)) {
              _tmpTitleRendered = null;
            } else {
              _tmpTitleRendered = _stmt.getText(_columnIndexOfTitleRendered);
            }
            _tmpTitle = new Rendered(_tmpTitleRendered);
          } else {
            _tmpTitle = null;
          }
          final Rendered _tmpContent;
          if (!(_stmt.isNull(_columnIndexOfContentRendered) && _stmt.isNull(_columnIndexOfContentRendered) && _stmt.isNull(_columnIndexOfContentRendered))) {
            final String _tmpContentRendered;
            if (_stmt.isNull(_columnIndexOfContentRendered)) {
              _tmpContentRendered = null;
            } else {
              _tmpContentRendered = _stmt.getText(_columnIndexOfContentRendered);
            }
            _tmpContent = new Rendered(_tmpContentRendered);
          } else {
            _tmpContent = null;
          }
          final Rendered _tmpExcerpt;
          if (!(_stmt.isNull(_columnIndexOfExcerptRendered) && _stmt.isNull(_columnIndexOfExcerptRendered) && _stmt.isNull(_columnIndexOfExcerptRendered))) {
            final String _tmpExcerptRendered;
            if (_stmt.isNull(_columnIndexOfExcerptRendered)) {
              _tmpExcerptRendered = null;
            } else {
              _tmpExcerptRendered = _stmt.getText(_columnIndexOfExcerptRendered);
            }
            _tmpExcerpt = new Rendered(_tmpExcerptRendered);
          } else {
            _tmpExcerpt = null;
          }
          final Post _item = new Post();
          if (_stmt.isNull(_columnIndexOfId)) {
            _item.id = null;
          } else {
            _item.id = _stmt.getLong(_columnIndexOfId);
          }
          _item.setLink(_stmt.isNull(_columnIndexOfLink) ? null : _stmt.getText(_columnIndexOfLink));
          _item.setDate(_stmt.isNull(_columnIndexOfDate) ? null : _stmt.getText(_columnIndexOfDate));
          _item.setModified(_stmt.isNull(_columnIndexOfModified) ? null : _stmt.getText(_columnIndexOfModified));
          if (_stmt.isNull(_columnIndexOfSlug)) {
            _item.slug = null;
          } else {
            _item.slug = _stmt.getText(_columnIndexOfSlug);
          }
          _item.setGeo(_stmt.isNull(_columnIndexOfGeo) ? null : _stmt.getText(_columnIndexOfGeo));
          _item.setLang(_stmt.isNull(_columnIndexOfLang) ? null : _stmt.getText(_columnIndexOfLang));
          final String _tmp = _stmt.isNull(_columnIndexOfCategories) ? null : _stmt.getText(_columnIndexOfCategories);
          _item.setCategories(__converters.fromString(_tmp));
          _item.setFeaturedMediaID(_stmt.isNull(_columnIndexOfFeaturedMediaID) ? null : _stmt.getLong(_columnIndexOfFeaturedMediaID));
          _item.setImage_url(_stmt.isNull(_columnIndexOfImageUrl) ? null : _stmt.getText(_columnIndexOfImageUrl));
          _item.title = _tmpTitle;
          _item.setContent(_tmpContent);
          _item.setExcerpt(_tmpExcerpt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns the posts whose id is in the given array. An id with no matching row adds nothing, and
  // an id repeated in the array still returns its row once, because IN only tests membership.
  @Override
  public LiveData<List<Post>> getAllByIdsLiveData(final long[] ids) {
    // The SQL is built once per call with one placeholder per id, so ids {3, 7, 9} give SELECT *
    // FROM post WHERE id IN (?,?,?).
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("SELECT * FROM post WHERE id IN (");
    final int _inputSize = ids.length;
    // Placeholders keep the numbers out of the SQL text; the values are supplied later by binding.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The lambda keeps a reference to the same array, so each re-run after a table change binds
    // the array's current contents. The placeholder count stays the one fixed at this call.
    return __db.getInvalidationTracker().createLiveData(new String[] {"post"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // SQLite parameter indexes start at 1, so ids[0] goes to index 1. For {3, 7, 9} the bound
        // values are 3 at index 1, 7 at index 2 and 9 at index 3.
        int _argIndex = 1;
        for (long _item : ids) {
          _stmt.bindLong(_argIndex, _item);
          _argIndex++;
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfLink = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "link");
        final int _columnIndexOfDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "date");
        final int _columnIndexOfModified = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "modified");
        final int _columnIndexOfSlug = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "slug");
        final int _columnIndexOfGeo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "geo");
        final int _columnIndexOfLang = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lang");
        final int _columnIndexOfCategories = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "categories");
        final int _columnIndexOfFeaturedMediaID = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "featuredMediaID");
        final int _columnIndexOfImageUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_url");
        final int _columnIndexOfTitleRendered = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title_rendered");
        final int _columnIndexOfContentRendered = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content_rendered");
        final int _columnIndexOfExcerptRendered = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "excerpt_rendered");
        final List<Post> _result = new ArrayList<Post>();
        // Rows are mapped exactly as in the other two readers; only the set of rows differs.
        while (_stmt.step()) {
          final Rendered _tmpTitle;
          if (!(_stmt.isNull(_columnIndexOfTitleRendered) && _stmt.isNull(_columnIndexOfTitleRendered) && _stmt.isNull(_columnIndexOfTitleRendered))) {
            final String _tmpTitleRendered;
            if (_stmt.isNull(_columnIndexOfTitleRendered)) {
              _tmpTitleRendered = null;
            } else {
              _tmpTitleRendered = _stmt.getText(_columnIndexOfTitleRendered);
            }
            _tmpTitle = new Rendered(_tmpTitleRendered);
          } else {
            _tmpTitle = null;
          }
          final Rendered _tmpContent;
          if (!(_stmt.isNull(_columnIndexOfContentRendered) && _stmt.isNull(_columnIndexOfContentRendered) && _stmt.isNull(_columnIndexOfContentRendered))) {
            final String _tmpContentRendered;
            if (_stmt.isNull(_columnIndexOfContentRendered)) {
              _tmpContentRendered = null;
            } else {
              _tmpContentRendered = _stmt.getText(_columnIndexOfContentRendered);
            }
            _tmpContent = new Rendered(_tmpContentRendered);
          } else {
            _tmpContent = null;
          }
          final Rendered _tmpExcerpt;
          if (!(_stmt.isNull(_columnIndexOfExcerptRendered) && _stmt.isNull(_columnIndexOfExcerptRendered) && _stmt.isNull(_columnIndexOfExcerptRendered))) {
            final String _tmpExcerptRendered;
            if (_stmt.isNull(_columnIndexOfExcerptRendered)) {
              _tmpExcerptRendered = null;
            } else {
              _tmpExcerptRendered = _stmt.getText(_columnIndexOfExcerptRendered);
            }
            _tmpExcerpt = new Rendered(_tmpExcerptRendered);
          } else {
            _tmpExcerpt = null;
          }
          final Post _item_1 = new Post();
          if (_stmt.isNull(_columnIndexOfId)) {
            _item_1.id = null;
          } else {
            _item_1.id = _stmt.getLong(_columnIndexOfId);
          }
          _item_1.setLink(_stmt.isNull(_columnIndexOfLink) ? null : _stmt.getText(_columnIndexOfLink));
          _item_1.setDate(_stmt.isNull(_columnIndexOfDate) ? null : _stmt.getText(_columnIndexOfDate));
          _item_1.setModified(_stmt.isNull(_columnIndexOfModified) ? null : _stmt.getText(_columnIndexOfModified));
          if (_stmt.isNull(_columnIndexOfSlug)) {
            _item_1.slug = null;
          } else {
            _item_1.slug = _stmt.getText(_columnIndexOfSlug);
          }
          _item_1.setGeo(_stmt.isNull(_columnIndexOfGeo) ? null : _stmt.getText(_columnIndexOfGeo));
          _item_1.setLang(_stmt.isNull(_columnIndexOfLang) ? null : _stmt.getText(_columnIndexOfLang));
          final String _tmp = _stmt.isNull(_columnIndexOfCategories) ? null : _stmt.getText(_columnIndexOfCategories);
          _item_1.setCategories(__converters.fromString(_tmp));
          _item_1.setFeaturedMediaID(_stmt.isNull(_columnIndexOfFeaturedMediaID) ? null : _stmt.getLong(_columnIndexOfFeaturedMediaID));
          _item_1.setImage_url(_stmt.isNull(_columnIndexOfImageUrl) ? null : _stmt.getText(_columnIndexOfImageUrl));
          _item_1.title = _tmpTitle;
          _item_1.setContent(_tmpContent);
          _item_1.setExcerpt(_tmpExcerpt);
          _result.add(_item_1);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Reports no converter types that must be supplied from outside. The Converters used here is
  // created by the field initializer instead.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
