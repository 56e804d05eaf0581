/*
 * Holds one measurement record and returns its fields through getters. Each of the three
 * constructors fills a different subset: date with result1 and result2; that set plus id, account,
 * type, insulina and ww; or id, hb, date and account.
 */
package pl.garlezo.dzienniczek_cukrzyka;

public class MesObject {

	int result1;				//Wynik 1
	int id;					//ID wyniku z BD
	double result2;	//Wynik 2
	long date;				//Data pomiaru
	float hb;
	String account;
	int type;
	float ww;
	float insulina;
	/**
	 * Fields a constructor does not set keep Java defaults, so getHb() returns 0 for an object
	 * built here.
	 */
	public MesObject(long date, int result1, double result2){
		this.date = date;
		this.result1 = result1;
		this.result2 = result2;
	}
	public MesObject(int id, long date, String account, int result1, double result2, int type, float insulina, float ww){
		this.id = id;
		this.date = date;
		this.account = account;
		this.result1 = result1;
		this.result2 = result2;
		this.type = type;
		this.ww = ww;
		this.insulina = insulina;
	}
	public MesObject(int id, float hb, long date, String account){
		this.id = id;
		this.date = date;
		this.hb = hb;
		this.account = account;
	}
	public int getId(){
		return this.id;
	}
	public long getDate(){
		return this.date;
	}
	public int getResult1(){
		return this.result1;
	}
	public double getResult2(){
		return this.result2;
	}
	public float getHb(){
		return this.hb;
	}
	public float getWW(){
		return this.ww;
	}
	public float getInsulin(){
		return this.insulina;
	}
	public int getType(){
		return this.type;
	}
	public String getAcc(){
		return this.account;
	}
}
