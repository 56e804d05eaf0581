package pl.garlezo.dzienniczek_cukrzyka;

/**
 * Para tekstow jednego wiersza listy: value1 to nazwa (np. ustawienia albo produktu), value2 to
 * jej wartosc (np. "[mg/dL]" albo "100 g"). Tylko value2 mozna zmienic po utworzeniu.
 */
public class Row {

	private String value1;	//Nazwa
	private String value2;	//Wartosc

	public Row(String value1, String value2){
		this.value1 = value1;
		this.value2 = value2;
	}
	public String getValue1(){
		return value1;
	}
	public String getValue2(){
		return value2;
	}
	public void setValue2(String value2){
		this.value2 = value2;
	}
}
