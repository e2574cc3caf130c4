/**
 * Holds one object's state as public fields and has no behaviour of its own.
 */
final class obj {  // 1オブジェクトの情報

  public int ox;   //   表示x左上
  public int oy;   //   表示y左上
  public int bx;   //   x中心
  public int by;   //   y中心
  public int ovx;  //   vx速度
  public int ovy;  //   vy速度
  public short of; //   オブジェクトフラグ
  public short od; //   方向
  public short os; //   速度
  public short ot; //   移動種別
  public short oa;
  public short ol; //   左移動
  public short oc; //   コマ
  public short oh; //   高さ
  public short big; //   オブジェクトの大きさ

}
