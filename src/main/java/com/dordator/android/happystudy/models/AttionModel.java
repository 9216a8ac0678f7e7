/*
 * Persists a followed object as an ActiveAndroid row in tb_attion, identified by the pair of
 * attion_id and attion_type; the TYPE_ constants give the type values 1 to 4. update, deleteSelf
 * and isExit all build the same where clause from the current fields, so they act on whichever
 * rows match that pair.
 */
package com.dordator.android.happystudy.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

@Table(name = "tb_attion")
public class AttionModel extends Model {
	public static final int TYPE_TEACHER = 1;
	public static final int TYPE_CHILD = 2;
	public static final int TYPE_ORG = 3;
	public static final int TYPE_COURSE = 4;
	
	public AttionModel() {
		super();
	}

	public AttionModel(long attId, int attType) {
		super();
		this.attionObjId = attId;
		this.type = attType;
	}

	// 孩子、老师、机构、课程
	@Column(name = "attion_type")
	private int type;
	
	/**
	 * 关注的id，对应类型的id
	 */
	@Column(name = "attion_id")
	private long attionObjId;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getAttionObjId() {
		return attionObjId;
	}

	public void setAttionObjId(long attionObjId) {
		this.attionObjId = attionObjId;
	}

	/**
	 * Inserts only when no row matches; for new AttionModel(42, TYPE_COURSE) the clause is
	 * "attion_id =42 and attion_type=4", and a matching row is left unchanged.
	 */
	public void update() {
		AttionModel exisit = new Select()
				.from(AttionModel.class)
				.where("attion_id =" + attionObjId + " and attion_type=" + type)
				.executeSingle();
		if (exisit == null) {
			this.save();
		}
	}

	public void deleteSelf() {
		new Delete().from(AttionModel.class)
				.where("attion_id =" + attionObjId + " and attion_type=" + type)
				.execute();
	}

	public boolean isExit() {
		AttionModel exisit = new Select()
				.from(AttionModel.class)
				.where("attion_id =" + attionObjId + " and attion_type=" + type)
				.executeSingle();
		return (exisit != null ? true : false);
	}

}
