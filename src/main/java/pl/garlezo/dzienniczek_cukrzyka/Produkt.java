/*
 * Holds one food product: name, the nutrient values bialko, tluszcze, weglowodany and kcal, a kat
 * string and portionRatio. The longer constructor also sets id, user_id, counter, sync and kind.
 * There are no setters, so ProductsBase replaces a whole Produkt when a product is edited.
 */
package pl.garlezo.dzienniczek_cukrzyka;

public class Produkt {
	private String name;
	private float kcal;
	private float bialko;
	private float weglowodany;
	private float tluszcze;
	private String kat;
	String user_id;
	int counter;
	int sync;
	private String kind;
	long id;
	private float portionRatio;
	/**
	 * Arguments come in the order b, t, w, k (bialko, tluszcze, weglowodany, kcal); id stays 0,
	 * and user_id and kind stay null.
	 */
	public Produkt(String n, float b, float t, float w, float k, String he, float portionRatio){
		name = n;
		kcal = k;
		bialko = b;
		weglowodany = w;
		tluszcze = t;
		kat = he;
		this.portionRatio= portionRatio;
	}
	public Produkt(long id, String n, float b, float t, float w, float k, String he, String kind, String acc_name,
	int i, int sync, float portionRatio){
		name = n;
		kcal = k;
		bialko = b;
		weglowodany = w;
		tluszcze = t;
		kat = he;
		user_id = acc_name;
		counter = i;
		this.sync = sync;
		this.kind = kind;
		this.id = id;
		this.portionRatio = portionRatio;
	}
	public String getUserId(){
		return user_id;
	}
	public int getCounter(){
		return counter;
	}
	public int getSync(){
		return sync;
	}
	public String getKind(){
		return kind;
	}
	public String getName(){
		return name;
	}
	public float getKcal(){
		return kcal;
	}
	public float getBialko(){
		return bialko;
	}
	public float getWeglowodany(){
		return weglowodany;
	}
	public float getTluszcze(){
		return tluszcze;
	}
	public String getKat(){
		return kat;
	}
	public long getID(){
		return id;
	}
	public float getPortionRatio()
	{
		return portionRatio;
	}
}
