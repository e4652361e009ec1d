package com.d6.lib.models;

import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.GalleryCategoryDao;
import com.d6.lib.daos.GalleryCategoryLocaleDao;
import com.d6.lib.daos.GalleryDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

public class GalleryCategory implements Serializable {

	public static final String ID = "identifier";

	private Long identifier;

	/**
	 * Used to resolve relations
	 */
	private transient DaoSession daoSession;

	/**
	 * Used for active entity operations.
	 */
	private transient GalleryCategoryDao myDao;

	private List<GalleryCategoryLocale> galleryCategoryLocaleList;
	private List<Gallery> galleryList;

	public GalleryCategory() {
	}

	public GalleryCategory(Long identifier) {
		this.identifier = identifier;
	}

	/**
	 * called by internal mechanisms, do not call yourself.
	 */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		myDao = daoSession != null ? daoSession.getGalleryCategoryDao() : null;
	}

	public Long getIdentifier() {
		return identifier;
	}

	public void setIdentifier(Long identifier) {
		this.identifier = identifier;
	}

	/**
	 * To-many relationship, resolved on first access (and after reset).
	 * Changes to to-many relations are not persisted, make changes to the
	 * target entity.
	 */
	public List<GalleryCategoryLocale> getGalleryCategoryLocaleList() {
		if (galleryCategoryLocaleList == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			GalleryCategoryLocaleDao targetDao = daoSession
					.getGalleryCategoryLocaleDao();
			List<GalleryCategoryLocale> galleryCategoryLocaleListNew = targetDao
					._queryGalleryCategory_GalleryCategoryLocaleList(identifier);
			synchronized (this) {
				if (galleryCategoryLocaleList == null) {
					galleryCategoryLocaleList = galleryCategoryLocaleListNew;
				}
			}
		}
		return galleryCategoryLocaleList;
	}

	/**
	 * Resets a to-many relationship, making the next get call to query for a
	 * fresh result.
	 */
	public synchronized void resetGalleryCategoryLocaleList() {
		galleryCategoryLocaleList = null;
	}

	/**
	 * To-many relationship, resolved on first access (and after reset).
	 * Changes to to-many relations are not persisted, make changes to the
	 * target entity.
	 */
	public List<Gallery> getGalleryList() {
		if (galleryList == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			GalleryDao targetDao = daoSession.getGalleryDao();
			List<Gallery> galleryListNew = targetDao
					._queryGalleryCategory_GalleryList(identifier);
			synchronized (this) {
				if (galleryList == null) {
					galleryList = galleryListNew;
				}
			}
		}
		return galleryList;
	}

	/**
	 * Resets a to-many relationship, making the next get call to query for a
	 * fresh result.
	 */
	public synchronized void resetGalleryList() {
		galleryList = null;
	}

	/**
	 * Convenient call for {@link AbstractDao#delete(Object)}. Entity must
	 * attached to an entity context.
	 */
	public void delete() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.delete(this);
	}

	/**
	 * Convenient call for {@link AbstractDao#update(Object)}. Entity must
	 * attached to an entity context.
	 */
	public void update() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.update(this);
	}

	/**
	 * Convenient call for {@link AbstractDao#refresh(Object)}. Entity must
	 * attached to an entity context.
	 */
	public void refresh() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.refresh(this);
	}

	public int getDefaultImage() {
		return R.drawable.multimedia_default_image;
	}

	public String getDefaultName() {
		return "Multimedia";
	}

}
